/*
 * One eagerly created instance holds the push token and the IM login flag; each setter re-runs
 * setPushTokenToTIM, so whichever of the two arrives last decides whether a report happens.
 */
package com.elnero.cloud.push;

import android.text.TextUtils;
import android.util.Log;

/**
 * 厂商推送 token 管理：IM 登录后把厂商推送 token 交给 IM。
 * 厂商推送服务（设备厂商的服务）在本机不存在，所以 token 始终为空，只记录登录状态。
 */
public class ThirdPushTokenMgr {

    private static final String TAG = ThirdPushTokenMgr.class.getSimpleName();
    private static final ThirdPushTokenMgr instance = new ThirdPushTokenMgr();

    private String thirdPushToken;
    private boolean isLogin;

    public static ThirdPushTokenMgr getInstance() {
        return instance;
    }

    public void setThirdPushToken(String token) {
        thirdPushToken = token;
        setPushTokenToTIM();
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
        setPushTokenToTIM();
    }

    /**
     * 已登录且有 token 时上报；没有厂商推送服务时无事可做
     */
    public void setPushTokenToTIM() {
        // Both conditions must hold: a token set before login waits until setIsLogin(true) calls
        // back in.
        if (!isLogin || TextUtils.isEmpty(thirdPushToken)) {
            Log.i(TAG, "setPushTokenToTIM: no push token");
            return;
        }
        // The report is only a log line; nothing is passed to IM here.
        Log.i(TAG, "setPushTokenToTIM: " + thirdPushToken);
    }
}
