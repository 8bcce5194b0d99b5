// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): entry of the v2 API, over the v4 stand-in.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return V2TIMFriendshipManager.INSTANCE;
    }

    public void getUsersInfo(List<String> ids, final V2TIMValueCallback<List<V2TIMUserFullInfo>> cb) {
        TIMFriendshipManager.getInstance().getUsersProfile(ids, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            public void onError(int code, String desc) {
                cb.onError(code, desc);
            }

            public void onSuccess(List<TIMUserProfile> ps) {
                List<V2TIMUserFullInfo> out = new ArrayList<>();
                for (TIMUserProfile p : ps) out.add(new V2TIMUserFullInfo(p));
                cb.onSuccess(out);
            }
        });
    }
}
