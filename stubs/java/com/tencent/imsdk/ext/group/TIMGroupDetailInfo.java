// Stand-in for the Tencent IM SDK (com.tencent.imsdk.ext.group): a group's details (a snapshot).
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfo extends TIMGroupBaseInfo {
    protected String owner, introduction, notification;
    protected long memberNum, onlineMemberNum, createTime;

    public TIMGroupDetailInfo(String groupId, String groupName, String groupType, String faceUrl, String owner,
                              String introduction, String notification, long memberNum, long onlineMemberNum, long createTime) {
        super(groupId, groupName, groupType, faceUrl);
        this.owner = owner;
        this.introduction = introduction;
        this.notification = notification;
        this.memberNum = memberNum;
        this.onlineMemberNum = onlineMemberNum;
        this.createTime = createTime;
    }

    public String getGroupOwner() {
        return owner;
    }

    public String getGroupIntroduction() {
        return introduction;
    }

    public String getGroupNotification() {
        return notification;
    }

    public long getMemberNum() {
        return memberNum;
    }

    public long getOnlineMemberNum() {
        return onlineMemberNum;
    }

    public long getCreateTime() {
        return createTime;
    }
}
