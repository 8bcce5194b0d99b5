/*
 * Holds one process-wide Context for the multimedia code; init must run before getContext, which
 * returns null until then.
 */
package com.elnero.cloud.multimedia;

import android.content.Context;

/**
 * Package         com.elnero.cloud.multimedia
 * Description     个人多媒体库初始化
 */
public class MultimediaKit {

    private static Context context;

    /**
     * @param appContext 全局上下文
     */
    public static void init(Context appContext) {
        // Prefers the application context so the static field does not pin an Activity, and falls
        // back to the given context when that is null.
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    /**
     * @return 全局上下文
     */
    public static Context getContext() {
        return context;
    }
}
