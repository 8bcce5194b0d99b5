/*
 * Callback interface with one general error hook and one audio-permission error hook.
 */
package com.gy.yongyong.media.selector.camera.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
