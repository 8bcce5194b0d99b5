package com.gy.yongyong.media.selector.luban;

import com.gy.yongyong.media.selector.entity.MediaEntity;

import java.util.List;

/**
 * onSuccess receives the whole result as a list of MediaEntity, not a single file.
 */
public interface OnCompressListener {
    /**
     * Fired when the compression is started, override to handle in your own code
     */
    void onStart();

    /**
     * Fired when a compression returns successfully, override to handle in your own code
     *
     * @param file the file
     */
    void onSuccess(List<MediaEntity> file);

    /**
     * Fired when a compression fails to complete, override to handle in your own code
     *
     * @param e the throwable
     */
    void onError(Throwable e);
}
