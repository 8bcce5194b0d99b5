package com.gy.yongyong.media.selector.tool;

import android.content.Context;

/**
 * 描述：屏幕工具类
 */
public class ScreenUtil {

    /**
     * dp to px, rounded: 2dp on a density-3 screen gives 6.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
