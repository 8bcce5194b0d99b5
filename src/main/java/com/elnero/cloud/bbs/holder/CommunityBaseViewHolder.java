/*
 * Common base for the row holders: it keeps the row view in rootView and the owning adapter in
 * mAdapter, and leaves binding to layoutViews. Subclasses read mAdapter while binding, so
 * setAdapter must run before layoutViews.
 */
package com.elnero.cloud.bbs.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnero.cloud.bbs.adapter.CommunityRecyclerAdapter;
import com.elnero.cloud.bbs.entity.CommunityEntity;

public abstract class CommunityBaseViewHolder extends RecyclerView.ViewHolder {
    protected CommunityRecyclerAdapter mAdapter;
    protected View rootView;

    public CommunityBaseViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Throws ClassCastException for any adapter that is not a CommunityRecyclerAdapter.
        mAdapter = (CommunityRecyclerAdapter) adapter;
    }

    public abstract void layoutViews(CommunityEntity entity, int position);

}
