// Stand-in for the multi-item adapter library (com.evvazo.multiitem.adapter.holder): makes and binds the rows of one kind of item.
package com.evvazo.multiitem.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseViewHolderManager<T> {
    public abstract void onBindViewHolder(BaseViewHolder holder, T data);

    protected abstract int getItemLayoutId();

    /** Called once per new row, after inflating. */
    protected void onCreateViewHolder(BaseViewHolder holder) {
    }

    public BaseViewHolder createViewHolder(ViewGroup parent) {
        BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false));
        onCreateViewHolder(holder);
        return holder;
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V getView(BaseViewHolder holder, int id) {
        return (V) holder.itemView.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V getView(View view, int id) {
        return (V) view.findViewById(id);
    }
}
