/*
 * Declares a single no-argument onReturn callback for implementers to handle.
 */
package com.gy.yongyong.media.selector.camera.listener;

/**
 * 返回按钮事件
 */

public interface ReturnListener {

    void onReturn();

}
