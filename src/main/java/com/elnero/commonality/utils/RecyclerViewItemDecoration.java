/*
 * Reads four pixel margins from a map once at construction and gives every item the same offsets
 * on each side.
 */
package com.elnero.commonality.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/** Spacing (px) around RecyclerView items, by the keys top_/bottom_/left_/right_decoration. */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private final int top, bottom, left, right;

    public RecyclerViewItemDecoration(HashMap<String, Integer> map) {
        top = get(map, "top_decoration");
        bottom = get(map, "bottom_decoration");
        left = get(map, "left_decoration");
        right = get(map, "right_decoration");
    }

    private static int get(HashMap<String, Integer> map, String key) {
        Integer v = map.get(key);
        // A missing key means 0, so a map holding only top_decoration = 8 gives 8 px above each
        // item and none elsewhere.
        return v == null ? 0 : v;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets of neighbouring items add up: with bottom 4 and top 8, vertically adjacent items
        // sit 12 px apart.
        outRect.set(left, top, right, bottom);
    }
}
