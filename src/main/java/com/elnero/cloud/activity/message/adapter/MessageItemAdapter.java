/*
 * Supplies a RecyclerView with one row per DynamicMessageBean. Each row inflates
 * message_item_item, and a DynamicMessageItemViewHolder caches its content text view and reply
 * layout. Unlike MessageAdapter, it takes no click listener and accepts a null list.
 */
package com.elnero.cloud.activity.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.message.bean.DynamicMessageBean;

import java.util.List;

public class MessageItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<DynamicMessageBean> list;
    private String TAG = "MessageItemAdapter";

    public MessageItemAdapter(Context context, List<DynamicMessageBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.message_item_item, null);
        return new DynamicMessageItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The unchecked cast holds because onCreateViewHolder creates only
        // DynamicMessageItemViewHolder, whatever view type it is given.
        DynamicMessageItemViewHolder holder = (DynamicMessageItemViewHolder) viewHolder;
        DynamicMessageBean bean = list.get(i);

    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows, so the adapter can be attached before any data
        // arrives.
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    private class DynamicMessageItemViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        LinearLayout background;

        public DynamicMessageItemViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.message_item_item_content);
            background = itemView.findViewById(R.id.message_item_item_reply);
        }
    }
}
