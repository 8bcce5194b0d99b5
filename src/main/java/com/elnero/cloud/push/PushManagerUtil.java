/*
 * Registration step for offline push that only logs the device maker.
 */
package com.elnero.cloud.push;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

/**
 * 按手机厂商注册离线推送。厂商推送服务在本机不存在：不注册，也不产生 token。
 */
public class PushManagerUtil {

    private static final String TAG = PushManagerUtil.class.getSimpleName();

    /**
     * Passing null to setThirdPushToken runs setPushTokenToTIM, which finds no token, logs and
     * returns.
     */
    public static void registerPush(Activity activity) {
        Log.i(TAG, "registerPush: no push service for " + Build.MANUFACTURER);
        ThirdPushTokenMgr.getInstance().setThirdPushToken(null);
    }
}
