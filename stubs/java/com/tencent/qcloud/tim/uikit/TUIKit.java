// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): static entry.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

public class TUIKit {
    public static void init(Context context, int sdkAppID) {
        // TUIKitImpl.init here only keeps the application context and drops sdkAppID, whereas
        // TUIKit's own init also initializes the IM SDK with that app ID.
        TUIKitImpl.init(context, sdkAppID);
    }

    public static void login(String userid, String usersig, IUIKitCallBack callback) {
        TUIKitImpl.login(userid, usersig, callback);
    }

    public static void unInit() {
        TUIKitImpl.unInit();
    }

    public static Context getAppContext() {
        return TUIKitImpl.getAppContext();
    }
}
