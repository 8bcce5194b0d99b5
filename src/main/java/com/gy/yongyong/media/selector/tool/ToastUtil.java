/*
 * Shows short or long toasts with MediaKit's application context, so callers need no Context of
 * their own.
 */
package com.gy.yongyong.media.selector.tool;

import android.widget.Toast;

import com.gy.yongyong.media.selector.MediaKit;

/**
 * 描述：吐司工具类
 */

public class ToastUtil {

    /**
     * 短Toast
     *
     * @param msg
     */
    public static void shortToast(String msg) {
        Toast.makeText(MediaKit.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长Toast
     *
     * @param msg
     */
    public static void longToas(String msg) {
        Toast.makeText(MediaKit.getAppContext(), msg, Toast.LENGTH_LONG).show();
    }
}
