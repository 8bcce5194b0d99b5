/*
 * Binds a list of promotion record beans to RecyclerView rows inflated from promotion_record_item.
 * Each row's four text views get the record's name, its formatted creation time, a label chosen by
 * its type code and a label chosen by its state code. The adapter keeps the caller's list and
 * listener, and tapping a row reports that row's position back through the listener. The list is
 * read at bind time, so the caller must notify the adapter before changes to it are shown.
 */
package com.elnero.cloud.activity.promotion.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.promotion.bean.PromotionRecordBean;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.DateUtil;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

public class PromotionRecordAdapter extends RecyclerView.Adapter<PromotionRecordAdapter.PromotionRecordViewHolder> {

    private Context context;
    private List<PromotionRecordBean> list;
    private OnReturnListener onReturnListener;

    public PromotionRecordAdapter(Context context, List<PromotionRecordBean> list, OnReturnListener onReturnListener) {
        this.context=context;
        this.list=list;
        this.onReturnListener=onReturnListener;
    }

    @NonNull
    @Override
    public PromotionRecordViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself, while the
        // parent still supplies the layout params.
        View view= LayoutInflater.from(context).inflate(R.layout.promotion_record_item,viewGroup,false);
        return new PromotionRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PromotionRecordViewHolder  viewHolder, int i) {
        PromotionRecordBean promotionRecordBean=list.get(i);
        viewHolder.userName.setText(promotionRecordBean.getName());
        viewHolder.time.setText(DateUtil.getTime(promotionRecordBean.getCreated_at()));
        // Type codes 1 to 4 each map to a fixed label; any other code sets no text, so the view
        // keeps whatever it showed before.
        switch (promotionRecordBean.getType()) {
            case 1:
                viewHolder.type.setText("传记");
                break;
            case 2:
                viewHolder.type.setText("照相");
                break;
            case 3:
                viewHolder.type.setText("音乐");
                break;
            case 4:
                viewHolder.type.setText("电影");
                break;
        }

        // State codes 0, 1 and 2 map to progress labels; other values set no text.
        switch (promotionRecordBean.getState()) {
            case 0:
                viewHolder.progress.setText("待处理");
                break;
            case 1:
                viewHolder.progress.setText("已排班");
                break;
            case 2:
                viewHolder.progress.setText("已结单");
                break;
        }

        // The position captured at bind time is passed to onPostDate together with the constant
        // 1000.
        viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                onReturnListener.onPostDate(i,1000);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns the list size, so an empty list yields 0 rows.
        return list.size()==0?0:list.size();
    }

    /**
     * Caches the four text views, looked up once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class PromotionRecordViewHolder extends RecyclerView.ViewHolder{
        TextView userName;
        TextView type;
        TextView time;
        TextView progress;
        public PromotionRecordViewHolder(@NonNull View itemView) {
            super(itemView);
            userName=itemView.findViewById(R.id.promotion_record_item_user);
            type=itemView.findViewById(R.id.promotion_record_item_type);
            time=itemView.findViewById(R.id.promotion_record_item_time);
            progress=itemView.findViewById(R.id.promotion_record_item_progress);
        }
    }
}
