/*
 * Result callbacks that receive a captured Bitmap, or a recording's URL string with its
 * first-frame Bitmap.
 */
package com.gy.yongyong.media.selector.camera.listener;

import android.graphics.Bitmap;

/**
 * 回调监听
 */

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
