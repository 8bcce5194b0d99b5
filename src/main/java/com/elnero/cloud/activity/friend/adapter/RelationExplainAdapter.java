/*
 * Shows relation entries in a RecyclerView, with the title and explanation taken from each
 * RelationBean. Each holder records its text colours when it is created, so binding can switch a
 * row between the highlighted colour and the layout colours in either direction.
 */
package com.elnero.cloud.activity.friend.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.friend.bean.RelationBean;

import java.util.List;

/**
 * 关系解释适配器
 */
public class RelationExplainAdapter extends RecyclerView.Adapter<RelationExplainAdapter.RelationExplainViewHolder>{

    private Context context;
    private List<RelationBean> list;

    public RelationExplainAdapter(Context context, List<RelationBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RelationExplainViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the item root is not attached here; RecyclerView attaches it
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.friend_relation_explain_item, null);
        return new RelationExplainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RelationExplainViewHolder viewHolder, int i) {
        RelationBean bean = list.get(i);
        // Top items have their title and explanation colours set here, both to black2. Other
        // items get back the colours from the item layout.
        if (bean.isTop()){
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.black2));
            viewHolder.explain.setTextColor(context.getResources().getColor(R.color.black2));
        } else {
            // Restoring is needed because a holder last bound to a top item would otherwise keep
            // black2.
            viewHolder.title.setTextColor(viewHolder.defaultTitleColors);
            viewHolder.explain.setTextColor(viewHolder.defaultExplainColors);
        }
        viewHolder.title.setText(bean.getTitle());
        viewHolder.explain.setText(bean.getExplain());
    }

    @Override
    public int getItemCount() {
        // Equals list.size() in both branches; an empty list gives no items.
        return list.size() == 0 ? 0 : list.size();
    }

    /**
     * Holds the two text views, found once per item view, so no lookups are needed on each bind.
     */
    public class RelationExplainViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView explain;
        /**
         * Captured once in the constructor, before any bind changes the colours, so they hold the
         * layout's own values.
         */
        ColorStateList defaultTitleColors;
        ColorStateList defaultExplainColors;
       public RelationExplainViewHolder(View itemView) {
           super(itemView);
           title = (TextView) itemView.findViewById(R.id.friend_relation_explain_item_title);
           explain = (TextView) itemView.findViewById(R.id.friend_relation_explain_item_explain);
           defaultTitleColors = title.getTextColors();
           defaultExplainColors = explain.getTextColors();
       }
    }

}
