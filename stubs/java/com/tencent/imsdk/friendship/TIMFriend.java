// Stand-in for the Tencent IM SDK (com.tencent.imsdk.friendship): one friend.
package com.tencent.imsdk.friendship;

import com.tencent.imsdk.TIMUserProfile;

import java.util.List;

public class TIMFriend {
    private final TIMUserProfile profile;
    private final String remark;
    private final List<String> groupNames;

    public TIMFriend(TIMUserProfile profile, String remark, List<String> groupNames) {
        this.profile = profile;
        this.remark = remark;
        this.groupNames = groupNames;
    }

    public String getIdentifier() {
        return profile.getIdentifier();
    }

    public String getRemark() {
        return remark;
    }

    public List<String> getGroupNames() {
        return groupNames;
    }

    public TIMUserProfile getTimUserProfile() {
        return profile;
    }

    @Override
    public String toString() {
        return "TIMFriend{" + getIdentifier() + ", " + remark + ", " + groupNames + "}";
    }
}
