/*
 * Callback that delivers a List of MediaEntity objects through onComplete.
 */
package com.gy.yongyong.media.selector.config;

import com.gy.yongyong.media.selector.entity.MediaEntity;

import java.util.List;

public interface MediaSelectorCompleteCallBack {
    void onComplete(List<MediaEntity> mediaList);
}
