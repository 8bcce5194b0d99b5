/*
 * On startup this stores the application context for static access and starts the community,
 * multimedia, media-picker and Tencent IM kits. It then installs an IM user-status listener,
 * builds the ARouter route table and loads the saved member profile and shared preferences. The IM
 * listener is the only later caller here: both of its callbacks run offLine. The order matters
 * only where a step needs an earlier one, so getAppContext returns null until onCreate has run.
 */
package com.elnero.cloud;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$app;
import com.elnero.cloud.bbs.CommunityKit;
import com.elnero.cloud.multimedia.MultimediaKit;
import com.elnero.commonality.Vo;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.SharedPreferencesManager;
import com.gy.yongyong.media.selector.MediaKit;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.qcloud.tim.uikit.TUIKit;

import java.lang.reflect.Method;

/**
 * 应用入口：各模块的 Context、IM、路由，读回保存的用户和消息设置；
 * IM 被踢下线或签名过期时发出 "IM_OFF_LINE" 广播（BroadcastOffLine 打开下线提示页）
 */
public class IMApplication extends Application {

    private static final String TAG = IMApplication.class.getSimpleName();
    /** 腾讯云 IM 的 SDKAppID */
    private static final int SDK_APP_ID = 0;

    /**
     * Static so that code without a Context can reach the Application through getAppContext; it
     * stays null until onCreate sets it.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        Vo.setAppContext(this);
        CommunityKit.init(this);
        MultimediaKit.init(this);
        MediaKit.init(this);
        TUIKit.init(this, SDK_APP_ID);
        // One TIMUserConfig carries the status listener, and forced offline and an expired
        // signature lead to the same broadcast, so receivers cannot tell the two apart.
        TIMManager.getInstance().setUserConfig(new TIMUserConfig().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                offLine();
            }

            @Override
            public void onUserSigExpired() {
                offLine();
            }
        }));
        initRouter();
        MemberProfileUtil.getInstance().getUserInfo();
        SharedPreferencesManager.getInstance().getSharedPreferences(this);
    }

    private void offLine() {
        Intent intent = new Intent("IM_OFF_LINE");
        // setPackage limits delivery of this implicit broadcast to receivers inside this app's own
        // package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * ARouter 在设备上由构建插件注册路由表；这里照插件的做法注册 ARouter 自带的路由，再加入本应用的路由组
     */
    private void initRouter() {
        try {
            // register is looked up by reflection as a static method taking a class name, so
            // invoke gets a null target. Any failure, such as a missing method or class, is only
            // logged, and ARouter.init below still runs.
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi");
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi");
        } catch (Exception e) {
            Log.e(TAG, "initRouter: " + e);
        }
        ARouter.init(this);
        // The app's route group is added directly, so its routes resolve even though they do not
        // come through the registered root.
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$app());
    }
}
