package com.gy.yongyong.media.selector.tool;

import android.os.Build;

/**
 * 描述：SDK版本控制
 */
public class AndroidVersionUil {

    /**
     * 是否Android_Q
     *
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean isAndroidQ() {
        // True on API 29 (Q) and on every later release.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
