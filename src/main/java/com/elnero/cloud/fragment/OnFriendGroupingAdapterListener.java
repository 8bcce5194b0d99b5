/*
 * Callbacks for item clicks and long clicks, each carrying positions, a function code and a value.
 */
package com.elnero.cloud.fragment;

import android.view.View;

public interface OnFriendGroupingAdapterListener {
    void onItemClick(int position,int itemPosition, int function, Object value);
    void onItemLongClick(View v,int function,int position, Object value);
}
