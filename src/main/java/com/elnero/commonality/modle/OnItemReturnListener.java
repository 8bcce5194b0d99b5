package com.elnero.commonality.modle;

/** Reports a tap inside a nested list: outer row, inner row and a code saying what was tapped. */
public interface OnItemReturnListener {
    void onPostData(int position, int pos, int function);
}
