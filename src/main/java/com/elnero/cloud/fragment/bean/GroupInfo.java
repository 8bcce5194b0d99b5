/*
 * Plain holder for one group the user belongs to: its id, name, face url, member counts and
 * introduction, each read and written through a getter and setter pair with no checks.
 */
package com.elnero.cloud.fragment.bean;

/**
 * 我的群组
 */
public class GroupInfo {
    /**
     * The String fields stay null until they are set.
     */
    private String groupId;
    private String groupName;
    private String groupFaceUrl;
    /**
     * Both counts are long and default to 0 when never set; nothing ties the online count to the
     * member count.
     */
    private long memberNum;
    private long onlineMemberNum;
    private String groupIntroduction;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupFaceUrl() {
        return groupFaceUrl;
    }

    public void setGroupFaceUrl(String groupFaceUrl) {
        this.groupFaceUrl = groupFaceUrl;
    }

    public long getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(long memberNum) {
        this.memberNum = memberNum;
    }

    public long getOnlineMemberNum() {
        return onlineMemberNum;
    }

    public void setOnlineMemberNum(long onlineMemberNum) {
        this.onlineMemberNum = onlineMemberNum;
    }

    public String getGroupIntroduction() {
        return groupIntroduction;
    }

    public void setGroupIntroduction(String groupIntroduction) {
        this.groupIntroduction = groupIntroduction;
    }
}
