/*
 * Binds a list of SpaceBean entries to RecyclerView rows, each showing a storage capacity in
 * gigabytes, its expiry date and a renew button. onCreateViewHolder inflates
 * member_space_renew_item and wraps it in MemberSpaceRecyclerViewHolder, which looks up the three
 * TextViews once per inflated view. onBindViewHolder then fills those views from the bean at the
 * bound position. Tapping renew hands the row position and the code 1010 to the OnReturnListener
 * given at construction, which decides what to do with that entry.
 */
package com.elnero.cloud.activity.account.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.account.bean.SpaceBean;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.DateUtil;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

public class MemberSpaceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<SpaceBean> list;
    /**
     * Receives renew taps from the click handler set in onBindViewHolder, so it must be non-null
     * before any row is tapped.
     */
    private OnReturnListener onReturnListner;
    public MemberSpaceItemAdapter(Context context, List<SpaceBean> list, OnReturnListener onReturnListner){
        this.context=context;
        this.list=list;
        this.onReturnListner=onReturnListner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.member_space_renew_item, null);
        return new MemberSpaceRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        MemberSpaceRecyclerViewHolder memberspace=(MemberSpaceRecyclerViewHolder)viewHolder;
        SpaceBean bean=list.get(position);
        // Capacity is divided by 1024 before the G suffix is appended; with an integer getter the
        // division truncates, so 1536 shows as 1G and 2048 as 2G.
        memberspace.title.setText("短期存储空间　"+bean.getCapacity()/1024+"G");
        memberspace.time.setText("到期时间　"+ DateUtil.longToDate(bean.getExpireTime()));
        // The listener is replaced on every bind, so a recycled holder never keeps the handler of
        // its previous row; the position passed is the one captured at bind time.
        memberspace.renew.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onReturnListner.onPostDate(position,1010);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        if(list==null){
            return 0;
        }else{
            return list.size();
        }
    }

    public class MemberSpaceRecyclerViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public TextView time;
        public TextView renew;


        public MemberSpaceRecyclerViewHolder(View itemView) {
            super(itemView);
            title=(TextView)itemView.findViewById(R.id.member_space_item_title);
            time=(TextView)itemView.findViewById(R.id.member_space_item_time);
            renew=(TextView)itemView.findViewById(R.id.member_space_item_renew_btn);
        }
    }
}
