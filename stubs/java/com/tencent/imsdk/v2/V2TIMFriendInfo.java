// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): one friend.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.friendship.TIMFriend;

public class V2TIMFriendInfo {
    private final TIMFriend f;

    V2TIMFriendInfo(TIMFriend f) {
        this.f = f;
    }

    public String getUserID() {
        return f.getIdentifier();
    }

    public String getFriendRemark() {
        return f.getRemark();
    }

    public V2TIMUserFullInfo getUserProfile() {
        return new V2TIMUserFullInfo(f.getTimUserProfile());
    }
}
