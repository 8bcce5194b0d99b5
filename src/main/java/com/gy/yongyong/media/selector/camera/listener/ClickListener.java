/*
 * Declares one no-argument onClick callback for implementers to handle clicks.
 */
package com.gy.yongyong.media.selector.camera.listener;

public interface ClickListener {

    void onClick();

}
