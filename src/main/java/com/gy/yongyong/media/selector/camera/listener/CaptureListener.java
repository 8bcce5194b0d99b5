/*
 * Callback interface for capture events: taking pictures, recording start, short or finished
 * recording times, zoom and errors.
 */
package com.gy.yongyong.media.selector.camera.listener;

/**
 * 拍摄的事件
 */

public interface CaptureListener {

    void takePictures();

    void recordStart();

    void recordShort(long time);

    void recordEnd(long time);

    void recordZoom(float zoom);

    void recordError();
}
