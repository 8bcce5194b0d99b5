package com.elnero.cloud.fragment;

import android.view.View;

public interface OnFriendGroupingAdapterListener {
    void onItemClick(int classitft,int itemViewType, int position, Object value);
    void onItemLongClick(View v,int classitft,int position, Object value);
}
