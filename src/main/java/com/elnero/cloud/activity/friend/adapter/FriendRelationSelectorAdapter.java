/*
 * Lists relation choices in a dialog, one text row per bean. Each row shows the bean's real name,
 * unless that is empty or the string "null", in which case it shows the plain name. Tapping a row
 * hands that bean to OnCompleteListener.onCall. The list passed to the constructor is kept by
 * reference and read directly for the count and for each bind.
 */
package com.elnero.cloud.activity.friend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.friend.bean.RelationSelectorBean;

import java.util.List;

public class FriendRelationSelectorAdapter extends RecyclerView.Adapter<FriendRelationSelectorAdapter.FriendRelationSelectorViewHolder> {

    private Context context;
    private List<RelationSelectorBean> list;
    private OnCompleteListener completeListener;

    public FriendRelationSelectorAdapter(Context context, List<RelationSelectorBean> list, OnCompleteListener completeListener) {
        this.context = context;
        this.list = list;
        this.completeListener = completeListener;
    }

    @Override
    public FriendRelationSelectorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.friend_relation_dialog_item, viewGroup, false);
        return new FriendRelationSelectorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendRelationSelectorViewHolder viewHolder, int i) {
        RelationSelectorBean bean = list.get(i);
        // TextUtils.equals compares with null allowed, and isEmpty already covers a null real
        // name, so only a non-empty value other than "null" is shown.
        if (!TextUtils.isEmpty(bean.getRealName()) && !TextUtils.equals(bean.getRealName(), "null"))
            viewHolder.textView.setText(bean.getRealName());
        else
            viewHolder.textView.setText(bean.getName());
        // A new click listener is set on every bind, so a recycled row always reports the bean it
        // currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeListener.onCall(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class FriendRelationSelectorViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public FriendRelationSelectorViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.friend_relation_dialog_item_name);
        }
    }

    public interface OnCompleteListener {
        void onCall(RelationSelectorBean bean);
    }
}
