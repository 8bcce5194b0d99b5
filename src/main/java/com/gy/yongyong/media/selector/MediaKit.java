package com.gy.yongyong.media.selector;

import android.content.Context;

/**
 * Entry of the media selector library: the Application hands it its context once at start, and
 * the library's toasts and image loads use that context.
 */
public class MediaKit {
    private static Context appContext;

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
