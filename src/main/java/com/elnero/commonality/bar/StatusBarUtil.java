package com.elnero.commonality.bar;

import android.app.Activity;

/** Status bar colour and layout for a screen; the same work as the media selector's StatusBarUtil. */
public class StatusBarUtil {

    /** Whether the screen's root view leaves room for the status bar. */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        com.gy.yongyong.media.selector.statusBar.StatusBarUtil.setRootViewFitsSystemWindows(activity, fitSystemWindows);
    }

    /** Paints the status bar with a colour resource. */
    public static void setStatusBarColor(Activity activity, int colorId) {
        com.gy.yongyong.media.selector.statusBar.StatusBarUtil.setStatusBarColor(activity, colorId);
    }

    /** Lets the content draw under a transparent status bar. */
    public static void setTranslucentStatus(Activity activity) {
        com.gy.yongyong.media.selector.statusBar.StatusBarUtil.setTranslucentStatus(activity);
    }
}
