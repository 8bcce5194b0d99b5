/*
 * Contract for camera states: any implementation must handle preview start and stop, focusing,
 * switching, restart, capture, recording and its stop, cancel, confirm, zoom and flash mode.
 * Preview-related calls receive a SurfaceHolder and a screen proportion, and foucs reports back
 * through a CameraInterface.FocusCallback.
 */
package com.gy.yongyong.media.selector.camera.state;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.gy.yongyong.media.selector.camera.CameraInterface;

/**
 * 状态接口
 */

public interface State {
    void start(SurfaceHolder holder, float screenProp);

    void stop();

    void foucs(float x, float y, CameraInterface.FocusCallback callback);

    void swtich(SurfaceHolder holder, float screenProp);

    void restart();

    void capture();

    void record(Surface surface, float screenProp);

    void stopRecord(boolean isShort, long time);

    void cancle(SurfaceHolder holder, float screenProp);

    void confirm();

    void zoom(float zoom, int type);

    void flash(String mode);
}
