package com.elnero.cloud.bbs.model;

/**
 * 请求监听
 */
public interface CommunityRequestListener {
    void onSuccess(int type);

    void onError(int type);

    void onCache(int type);

    void onEmpty(int type);

    /**
     * Takes no type argument, unlike the other callbacks.
     */
    void onDisabled();
}
