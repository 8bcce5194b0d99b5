// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): keeps the application context and logs in to the IM stand-in.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

public class TUIKitImpl {
    private static Context sAppContext;

    /** The Application calls this at its start. */
    public static void init(Context context, int sdkAppID) {
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to init, else the running Application. */
    public static Context getAppContext() {
        if (sAppContext == null) {
            try {
                sAppContext = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception ignored) {
            }
        }
        return sAppContext;
    }

    public static void login(String userid, String usersig, final IUIKitCallBack callback) {
        TIMManager.getInstance().login(userid, usersig, new TIMCallBack() {
            public void onError(int code, String desc) {
                if (callback != null) callback.onError("TUIKit", code, desc);
            }

            public void onSuccess() {
                ConversationManagerKit.getInstance().refresh();
                if (callback != null) callback.onSuccess(null);
            }
        });
    }

    public static void unInit() {
        ConversationManagerKit.getInstance().destroy();
    }
}
