package com.elnero.cloud.bbs;

import android.content.Context;

/**
 * Package         com.elnero.cloud.bbs
 * Description     广场初始化
 */
public class CommunityKit {

    private static Context appContext;

    /**
     * @param context 全局上下文
     */
    public static void init(Context context) {
        appContext = context;
    }

    /**
     * @return 全局上下文
     */
    public static Context getAppContext() {
        return appContext;
    }
}
