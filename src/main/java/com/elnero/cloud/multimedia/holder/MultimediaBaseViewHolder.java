/*
 * Abstract RecyclerView row holder that keeps the row's root view for subclasses to search and an
 * adapter reference set after construction. Subclasses fill their own views from one entity in
 * layoutViews.
 */
package com.elnero.cloud.multimedia.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnero.cloud.multimedia.adapter.MultimediaAdapter;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;

/**
 * holder基础类
 */

public abstract class MultimediaBaseViewHolder extends RecyclerView.ViewHolder {

    protected View contentView;

    protected MultimediaAdapter mAdapter;

    public MultimediaBaseViewHolder(View itemView) {
        super(itemView);
        this.contentView = itemView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The cast means any adapter that is not a MultimediaAdapter throws ClassCastException
        // here.
        mAdapter = (MultimediaAdapter) adapter;
    }

    public abstract void layoutViews(MultimediaEntity entity, int position);
}
