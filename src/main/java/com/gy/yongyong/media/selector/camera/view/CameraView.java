/*
 * View-side contract for the camera screen: it sets tips, shows pictures and videos, handles focus
 * at coordinates, and resets or confirms by an int type.
 */
package com.gy.yongyong.media.selector.camera.view;

import android.graphics.Bitmap;

public interface CameraView {

    void setTip(String tip);

    void startPreviewCallback();

    boolean handlerFoucs(float x, float y);

    void showPicture(Bitmap bitmap, boolean isVertical);

    void playVideo(Bitmap firstFrame, String url);

    void stopVideo();

    void resetState(int type);

    void confirmState(int type);
}
