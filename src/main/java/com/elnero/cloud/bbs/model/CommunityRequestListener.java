package com.elnero.cloud.bbs.model;

/**
 * 请求监听
 */
public interface CommunityRequestListener {
    void onSuccess(int size);

    void onError(int size);

    void onCache(int size);

    void onEmpty(int size);

    /**
     * Takes no size argument, unlike the other callbacks.
     */
    void onDisabled();
}
