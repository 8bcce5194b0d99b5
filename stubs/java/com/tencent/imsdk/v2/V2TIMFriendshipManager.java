// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): friends, over the v4 stand-in.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriend;

import java.util.ArrayList;
import java.util.List;

public class V2TIMFriendshipManager {
    static final V2TIMFriendshipManager INSTANCE = new V2TIMFriendshipManager();

    public void getFriendList(final V2TIMValueCallback<List<V2TIMFriendInfo>> cb) {
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMFriend>>() {
            public void onError(int code, String desc) {
                cb.onError(code, desc);
            }

            public void onSuccess(List<TIMFriend> friends) {
                List<V2TIMFriendInfo> out = new ArrayList<>();
                for (TIMFriend f : friends) out.add(new V2TIMFriendInfo(f));
                cb.onSuccess(out);
            }
        });
    }
}
