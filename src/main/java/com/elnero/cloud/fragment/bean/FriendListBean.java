package com.elnero.cloud.fragment.bean;

import com.elnero.commonality.bean.MarkInfo;

import java.io.Serializable;

/**
 * 好友（/api/user/friends/info 的 data 项）
 */
public class FriendListBean implements Serializable {
    private String userId;
    private String name;
    private String thumbHeadImg;
    private String handNum;//传联号
    private String mobile;
    private String group;//好友分组
    private String introduction;
    private int inFatherFamilyTree;
    private MarkInfo markInfo;//备注

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbHeadImg() {
        return thumbHeadImg;
    }

    public void setThumbHeadImg(String thumbHeadImg) {
        this.thumbHeadImg = thumbHeadImg;
    }

    public String getHandNum() {
        return handNum;
    }

    public void setHandNum(String handNum) {
        this.handNum = handNum;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getInFatherFamilyTree() {
        return inFatherFamilyTree;
    }

    public void setInFatherFamilyTree(int inFatherFamilyTree) {
        this.inFatherFamilyTree = inFatherFamilyTree;
    }

    public MarkInfo getMarkInfo() {
        return markInfo;
    }

    public void setMarkInfo(MarkInfo markInfo) {
        this.markInfo = markInfo;
    }
}
