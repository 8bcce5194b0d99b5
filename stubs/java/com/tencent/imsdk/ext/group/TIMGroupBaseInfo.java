// Stand-in for the Tencent IM SDK (com.tencent.imsdk.ext.group): a joined group's name and face.
package com.tencent.imsdk.ext.group;

public class TIMGroupBaseInfo {
    protected String groupId, groupName, groupType, faceUrl;

    public TIMGroupBaseInfo(String groupId, String groupName, String groupType, String faceUrl) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
        this.faceUrl = faceUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
