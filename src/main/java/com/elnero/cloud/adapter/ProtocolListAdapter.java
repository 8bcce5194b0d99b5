/*
 * Second level of the protocol screen: one row per ProtocolListBean, showing its title and putting
 * its items in a ListView. ProtocolAdapter makes a new instance of this adapter each time it binds
 * an outer card.
 */
package com.elnero.cloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.bean.ProtocolListBean;

import java.util.List;

public class ProtocolListAdapter extends RecyclerView.Adapter<ProtocolListAdapter.ProtocolListViewHolder> {
    private List<ProtocolListBean> list;
    private Context context;

    public ProtocolListAdapter(Context context, List<ProtocolListBean> items) {
        this.context = context;
        this.list = items;
    }
    
    @Override
    public ProtocolListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.protocol_item_item, null);
        return new ProtocolListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProtocolListViewHolder holder, int position) {
        ProtocolListBean bean = list.get(position);
        holder.textView.setText(bean.getTitle());

        // The field is a ListView, so ProtocolListItemAdapter must be a
        // ListAdapter. A new adapter is made on each bind, and none is made when the bean's list
        // is null.
        if (bean.getList() != null) {
            ProtocolListItemAdapter adapter = new ProtocolListItemAdapter(context,bean.getList());
            holder.listView.setAdapter(adapter);
        }
    }
    
    @Override
    public int getItemCount() {
        // Reads the list the caller passed in, which is held rather than copied, so the count
        // follows any change the caller makes to it; a null list throws here.
        return list.size();
    }
    
    public class ProtocolListViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        ListView listView;
        public ProtocolListViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.protocol_item_item_title);
            // Both views come from the protocol_item_item layout; the casts fail at construction
            // if those ids hold other view types.
            listView = (ListView) itemView.findViewById(R.id.protocol_item_item_item);
        }
    }
}
