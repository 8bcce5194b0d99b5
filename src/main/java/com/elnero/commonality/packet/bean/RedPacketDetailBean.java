/*
 * Holds one entry of a red packet's claim record: who claimed it (a numeric id, two mark strings
 * and a nested UserInfo with a name and two image URLs), plus the amount and the claim time. Every
 * field is a plain getter and setter pair with no checks, so any value, including null for the
 * object fields, is stored as given. toString prints every field. UserInfo has no toString of its
 * own, so it appears as its default Object text (class name and hash), not its fields.
 */
package com.elnero.commonality.packet.bean;

import java.io.Serializable;

public class RedPacketDetailBean implements Serializable {
    private Integer userId;
    private String userInfoMark;
    private String reverseUserInfoMark;
    private UserInfo userInfo;
    //本次获取的红包金额
    private double money;
    //领取红包日期
    private long date;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserInfoMark() {
        return userInfoMark;
    }

    public void setUserInfoMark(String userInfoMark) {
        this.userInfoMark = userInfoMark;
    }

    public String getReverseUserInfoMark() {
        return reverseUserInfoMark;
    }

    public void setReverseUserInfoMark(String reverseUserInfoMark) {
        this.reverseUserInfoMark = reverseUserInfoMark;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }


    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "RedPacketDetailBean{" +
                "userId=" + userId +
                ", userInfoMark='" + userInfoMark + '\'' +
                ", reverseUserInfoMark='" + reverseUserInfoMark + '\'' +
                ", userInfo=" + userInfo +
                ", money=" + money +
                ", date=" + date +
                '}';
    }

    /**
     * UserInfo is a non-static inner class. A new instance needs an enclosing bean, as in bean.new
     * UserInfo(), and each instance keeps a reference to that bean, which Java serialization
     * writes out along with it.
     */
    public class UserInfo implements Serializable {
        private String headImgUrl;
        private String name;
        private String thumbHeadImg;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public void setHeadImgUrl(String headImgUrl) {
            this.headImgUrl = headImgUrl;
        }

        public String getThumbHeadImg() {
            return thumbHeadImg;
        }

        public void setThumbHeadImg(String thumbHeadImg) {
            this.thumbHeadImg = thumbHeadImg;
        }
    }
}
