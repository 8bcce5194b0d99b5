// Stand-in for the multi-item adapter library (com.evvazo.multiitem.listener): long press on a row.
package com.evvazo.multiitem.listener;

import com.evvazo.multiitem.adapter.holder.BaseViewHolder;

public abstract class OnItemLongClickListener {
    protected abstract void onItemLongClick(BaseViewHolder holder);

    /** Called by the adapter. */
    public boolean onLongClick(BaseViewHolder holder) {
        onItemLongClick(holder);
        return true;
    }
}
