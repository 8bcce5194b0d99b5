package com.elnero.commonality.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/** A grid that lets its RecyclerView grow to show every row (inside a scrolling screen). */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
