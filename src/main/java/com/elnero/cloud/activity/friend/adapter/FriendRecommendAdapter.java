/*
 * Shows recommended users as rows with an avatar, a name and an add button. Taps go to
 * FriendRecommendCompleteListener with code 222 for the avatar or 333 for the button, plus the
 * bean. Each tap also records the row position in index, so a later remove() deletes exactly that
 * entry. setList appends to the internal list rather than replacing it.
 */
package com.elnero.cloud.activity.friend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.friend.bean.RecommendBean;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class FriendRecommendAdapter extends RecyclerView.Adapter<FriendRecommendAdapter.FriendRecommentViewHolder> {

    private List<RecommendBean> list = new ArrayList<>();
    private Context context;
    private FriendRecommendCompleteListener completeListener;

    public FriendRecommendAdapter(Context context, FriendRecommendCompleteListener completeListener) {
        this.context = context;
        this.completeListener = completeListener;
    }

    /**
     * Position of the last tapped row, set by either click handler and read by remove(); it is 0
     * until a tap happens.
     */
    private int index;

    @Override
    public FriendRecommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.friend_recommend_item, viewGroup, false);
        return new FriendRecommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendRecommentViewHolder viewHolder, int i) {

        RecommendBean bean = list.get(i);
        if (!TextUtils.isEmpty(bean.getThumbHeadImg()) && !"null".equals(bean.getThumbHeadImg())) {
            GlideUtils.loaderHead(bean.getThumbHeadImg(), viewHolder.imageView);
        } else {
            viewHolder.imageView.setImageResource(R.drawable.default_profile);
        }
        viewHolder.textView.setText(bean.getName());

        viewHolder.imageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // i is the position captured when this row was bound, so it can point at a
                // different entry if the list changed without a rebind.
                index = i;
                completeListener.onComplete(222, bean);
            }
        });
        viewHolder.button.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                index = i;
                completeListener.onComplete(333, bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setList(List<RecommendBean> list) {
        // A null list is ignored. Otherwise the entries are appended after the existing ones, so
        // calling setList twice with the same page duplicates its rows.
        if (list == null) return;
        this.list.addAll( list);
        this.notifyDataSetChanged();
    }

    public List<RecommendBean> getList() {
        // Returns the live internal list, so changes made through it affect the adapter until
        // notifyDataSetChanged is called.
        return list;
    }

    public void remove() {
        // An empty list returns early; otherwise the entry at the last tapped index is removed and
        // the whole list is redrawn.
        if (list.size()==0) return;
        list.remove(index);
        notifyDataSetChanged();
    }

    public interface FriendRecommendCompleteListener {
        void onComplete(int type, RecommendBean bean);
    }

    public class FriendRecommentViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView textView;
        Button button;

        public FriendRecommentViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.friend_recommend_item_image);
            textView = (TextView) itemView.findViewById(R.id.friend_recommend_item_nick);
            button = (Button) itemView.findViewById(R.id.friend_recommend_item_add);
        }
    }
}
