/*
 * Result callback for a data request: an object on success or an integer error code.
 */
package com.elnero.cloud.bbs.model;

/**
 * 动态请求数据回调
 */
public interface CommunityCallBack {
    void onSuccess(Object obj);

    void onError(int code);
}
