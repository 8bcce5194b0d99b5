package com.elnero.commonality.modle;

/** Told when a group's introduction was saved. */
public interface GroupInfoListener {
    void onSuccess(String intro);
}
