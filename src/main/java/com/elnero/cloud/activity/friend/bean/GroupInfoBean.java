/*
 * Carries one group's ID, name, introduction, face image URL and member count, and can be filled
 * field by field or through the all-field constructor; GroupAdapter reads only the name.
 */
package com.elnero.cloud.activity.friend.bean;

import java.io.Serializable;

/**
 * 群组信息Bean
 */
public class GroupInfoBean implements Serializable {
    /**
     * Field names start with capitals, so each setter assigns without this, because the parameter
     * names differ in case.
     */
    private String GroupId;
    private String Name;
    private String Introduction;
    private String FaceUrl;
    private int MemberNum;

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }

    public String getFaceUrl() {
        return FaceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        FaceUrl = faceUrl;
    }

    public int getMemberNum() {
        return MemberNum;
    }

    public void setMemberNum(int memberNum) {
        MemberNum = memberNum;
    }

    /**
     * Leaves every string null and MemberNum zero.
     */
    public GroupInfoBean() {
    }

    /**
     * Takes the values in field order: ID, name, introduction, face URL, member count.
     */
    public GroupInfoBean(String groupId, String name, String introduction, String faceUrl, int memberNum) {
        GroupId = groupId;
        Name = name;
        Introduction = introduction;
        FaceUrl = faceUrl;
        MemberNum = memberNum;
    }

    @Override
    public String toString() {
        // Quotes each string, so a null name prints as Name='null'.
        return "GroupInfoBean{" +
                "GroupId='" + GroupId + '\'' +
                ", Name='" + Name + '\'' +
                ", Introduction='" + Introduction + '\'' +
                ", FaceUrl='" + FaceUrl + '\'' +
                ", MemberNum=" + MemberNum +
                '}';
    }
}
