// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): one friend.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.friendship.TIMFriend;

public class V2TIMFriendInfo {
    private final TIMFriend friend;

    V2TIMFriendInfo(TIMFriend friend) {
        this.friend = friend;
    }

    public String getUserID() {
        return friend.getIdentifier();
    }

    public String getFriendRemark() {
        return friend.getRemark();
    }

    public V2TIMUserFullInfo getUserProfile() {
        return new V2TIMUserFullInfo(friend.getTimUserProfile());
    }
}
