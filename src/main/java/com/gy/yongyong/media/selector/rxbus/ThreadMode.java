package com.gy.yongyong.media.selector.rxbus;

/**
 * 描述：线程模式
 */

public enum ThreadMode {
    /**
     * 当前的Thread
     */
    CURRENT_THREAD,
    /**
     * 主线程
     */
    MAIN,
    /**
     * 新线程
     */
    NEW_THREAD
}
