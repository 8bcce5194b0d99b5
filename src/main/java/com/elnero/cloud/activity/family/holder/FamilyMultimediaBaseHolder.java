/*
 * Common base for the multimedia row holders: it keeps the inflated row as contentView for
 * subclasses to find their child views, and declares setDataSource, which the adapter calls on
 * every bind.
 */
package com.elnero.cloud.activity.family.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnero.cloud.activity.family.bean.FamilyMultimediaEntity;

public abstract class FamilyMultimediaBaseHolder extends RecyclerView.ViewHolder {

    protected View contentView;

    public abstract void setDataSource(int position, FamilyMultimediaEntity entity);

    public FamilyMultimediaBaseHolder(View itemView) {
        super(itemView);
        contentView = itemView;
    }
}
