/*
 * Static helpers that act on an Activity's window or content view. The colour and translucency
 * helpers return without change below Lollipop. setRootViewFitsSystemWindows needs setContentView
 * to have run, since it takes the first child of android.R.id.content.
 */
package com.gy.yongyong.media.selector.statusBar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 描述：状态栏工具类
 */
public class StatusBarUtil {

    /**
     * Whether the page's root view leaves room for the system bars.
     */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) return;
        View root = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        if (root != null) root.setFitsSystemWindows(fitSystemWindows);
    }

    /**
     * Paints the status bar with a colour resource (R.color.X).
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        // Window.setStatusBarColor exists from API 21. The translucent flag is cleared and
        // DRAWS_SYSTEM_BAR_BACKGROUNDS is added so the window paints the bar with this colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
    }

    /**
     * Lays the page out under a transparent status bar.
     */
    public static void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Content is laid out beneath the status bar, and LAYOUT_STABLE keeps the insets the same
        // when system bars hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the platform has no such dimen, and the height is then 0 px.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
