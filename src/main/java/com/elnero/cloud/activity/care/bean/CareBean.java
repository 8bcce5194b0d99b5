/*
 * Holds one user record as shown by CareAdapter, with plain getters and setters for ids, names, a
 * thumbnail address, a star count and an isFriend value. userId and handNum are boxed Integers and
 * may be null, while star and isFriend are ints that default to 0. toString lists every field, and
 * null fields print as null.
 */
package com.elnero.cloud.activity.care.bean;

import java.io.Serializable;

public class CareBean implements Serializable {
    private Integer userId;
    /**
     * Shown after a label in each adapter row, so a null value appears there as null.
     */
    private Integer handNum;
    private String name;
    private String realName;
    private String thumbHeadImg;
    /**
     * CareAdapter shows this ahead of name, and treats an empty value or the text "null" as
     * absent.
     */
    private String userInfoExtend;
    private int star;
    private int isFriend;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getHandNum() {
        return handNum;
    }

    public void setHandNum(Integer handNum) {
        this.handNum = handNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getThumbHeadImg() {
        return thumbHeadImg;
    }

    public void setThumbHeadImg(String thumbHeadImg) {
        this.thumbHeadImg = thumbHeadImg;
    }

    public String getUserInfoExtend() {
        return userInfoExtend;
    }

    public void setUserInfoExtend(String userInfoExtend) {
        this.userInfoExtend = userInfoExtend;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    @Override
    public String toString() {
        return "CareBean{" +
                "userId=" + userId +
                ", handNum=" + handNum +
                ", name='" + name + '\'' +
                ", realName='" + realName + '\'' +
                ", thumbHeadImg='" + thumbHeadImg + '\'' +
                ", userInfoExtend='" + userInfoExtend + '\'' +
                ", star=" + star +
                ", isFriend=" + isFriend +
                '}';
    }
}
