package com.elnero.commonality.modle;

/** Reports a tap: the row or value, and a code saying what was tapped. */
public interface OnReturnListener {
    void onPostDate(int position, int function);
}
