/*
 * Shows a read-only history of purchased storage space, one row per SpaceBean with its capacity in
 * gigabytes, its buy time and a ship count. Each holder caches the three TextViews found in
 * member_space_renew_record_item, and onBindViewHolder fills them by position. Unlike the renewal
 * list, there is no click handling and no listener.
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
import com.elnero.commonality.utils.DateUtil;

import java.util.List;

public class MemberSpaceRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<SpaceBean> list;
    public MemberSpaceRecordAdapter(Context context, List<SpaceBean> list){
        this.context=context;
        this.list=list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.member_space_renew_record_item,null);
        return new MemberSpaceRecordRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MemberSpaceRecordRecyclerViewHolder memberspace=(MemberSpaceRecordRecyclerViewHolder)viewHolder;
        SpaceBean bean=list.get(position);
        // Uses the same 1024 divisor as the renewal list, but the label has no full-width space
        // before the number.
        memberspace.title.setText("短期存储空间"+bean.getCapacity()/1024+"G");
        memberspace.time.setText("购买时间　"+DateUtil.longToDate(bean.getBuyTime()));
        // The ship count is shown with a unit character appended, e.g. 3 becomes 3 followed by
        // that character.
        memberspace.ticket.setText(bean.getShipNum()+"张");
    }

    @Override
    public int getItemCount() {
        // size() is called directly, so the list must be non-null; an empty list yields zero rows.
        return list.size()==0?0:list.size();
    }

    public class MemberSpaceRecordRecyclerViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public TextView time;
        public TextView ticket;

        public MemberSpaceRecordRecyclerViewHolder(View itemView) {
            super(itemView);

            title=itemView.findViewById(R.id.member_space_renew_record_item_title);
            time=itemView.findViewById(R.id.member_space_renew_record_item_time);
            ticket=itemView.findViewById(R.id.member_space_renew_record_item_ticket);
        }
    }
}
