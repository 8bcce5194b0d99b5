package com.elnero.commonality.video.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/** Screen brightness of one activity's window, 0..255. */
public class LuminanceUtils {

    /** The window's brightness, or the system's while the window follows it. */
    public static int GetLightness(Activity activity) {
        float b = activity.getWindow().getAttributes().screenBrightness;
        if (b >= 0) return Math.round(b * 255);
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    public static void SetLightness(Activity activity, int value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = Math.max(0, Math.min(255, value)) / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
