/*
 * Shows protocol entries as cards with title, description, sign and time text, each holding a
 * nested RecyclerView for the entry's sub-list. The holder sets the nested list up once, as a
 * one-column vertical grid with nested scrolling off, so it moves with the outer list instead of
 * scrolling on its own. Each bind then gives it a fresh ProtocolListAdapter over the bean's
 * sub-list. That adapter in turn fills a ListView per sub-item, giving three levels of lists.
 */
package com.elnero.cloud.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.bean.ProtocolBean;

import java.util.List;

public class ProtocolAdapter extends RecyclerView.Adapter<ProtocolAdapter.ProtocolViewHolder> {
    
    private Context context;
    private List<ProtocolBean> list;
    
    public ProtocolAdapter(Context context, List<ProtocolBean> list) {
        this.context = context;
        this.list = list;
    }
    
    @Override
    public ProtocolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.protocol_item, null);
        return new ProtocolViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ProtocolViewHolder holder, final int position) {
        ProtocolBean bean = list.get(position);
        holder.title.setText(bean.getTitle());
        holder.desc.setText(bean.getDescribe());
        holder.sign.setText(bean.getSign());
        holder.time.setText(bean.getTime());
        
        if (bean.getList() != null) {
            ProtocolListAdapter adapter = new ProtocolListAdapter(context, bean.getList());
            holder.recyclerView.setAdapter(adapter);
        }
    }
    
    @Override
    public int getItemCount() {
        return list.size();
    }
    
    public class ProtocolViewHolder extends RecyclerView.ViewHolder {
        TextView title, desc, sign, time;
        RecyclerView recyclerView;
        
        public ProtocolViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.protocol_item_title);
            desc = (TextView) itemView.findViewById(R.id.protocol_item_describe);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.protocol_item_item);
            sign = (TextView) itemView.findViewById(R.id.protocol_item_sign);
            time = (TextView) itemView.findViewById(R.id.protocol_item_time);
            
            // A GridLayoutManager with a span count of 1 puts one item per row, laid out top to
            // bottom.
            GridLayoutManager gridLayoutManager =
                    new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setNestedScrollingEnabled(false);
        }
    }
}
