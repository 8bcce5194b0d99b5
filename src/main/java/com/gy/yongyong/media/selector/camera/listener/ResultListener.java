/*
 * Declares a single no-argument callback method for implementers to signal a result.
 */
package com.gy.yongyong.media.selector.camera.listener;

public interface ResultListener {
    void callback();
}
