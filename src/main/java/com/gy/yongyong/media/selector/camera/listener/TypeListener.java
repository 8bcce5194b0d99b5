/*
 * Interface that pairs cancel and confirm callbacks, neither of which takes arguments.
 */
package com.gy.yongyong.media.selector.camera.listener;

/**
 *   确定按钮或取消按钮的事件
 */

public interface TypeListener {
    void cancel();
    void confirm();
}
