// Stand-in for the multi-item adapter library (com.evvazo.multiitem.listener): a row dragged between nested lists.
package com.evvazo.multiitem.listener;

import android.support.v7.widget.RecyclerView;

public abstract class OnItemDragListener {
    /** Outer position of the list the row came from, its position there, and its data. */
    protected int originalRecyclerPosition, originalItemPosition;
    protected Object dragItemData;

    /** Scale the lists are drawn at (1 unless a scale mode shrinks them). */
    public float getScale() {
        return 1f;
    }

    public void onDragStart() {
    }

    /** The row was dropped at itemPos of the list at outer position itemRecyclerPos. */
    public void onDragFinish(RecyclerView recyclerView, int itemRecyclerPos, int itemPos) {
    }

    /** Called by ItemDragHelper. */
    public void startDrag(int recyclerPosition, int itemPosition, Object data) {
        originalRecyclerPosition = recyclerPosition;
        originalItemPosition = itemPosition;
        dragItemData = data;
        onDragStart();
    }
}
