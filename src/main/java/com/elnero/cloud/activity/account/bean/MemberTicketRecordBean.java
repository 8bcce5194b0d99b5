/*
 * Serializable record of one member ticket transaction. It holds the user ids involved, free-text
 * info strings, a nested name holder, a creation timestamp, the paid amount, a ship count and a
 * type code. Its natural order puts the newest records first, so sorting a list of these beans
 * gives a newest-first history. UserInfo is an inner class rather than a static nested one, so
 * each instance is tied to an enclosing bean.
 */
package com.elnero.cloud.activity.account.bean;

import java.io.Serializable;

public class MemberTicketRecordBean implements Serializable, Comparable<MemberTicketRecordBean> {

    private Integer userId;
    private Integer sellerUserId;
    private Integer givenUserId;
    private String userInfoMark;
    private String givenUserInfo;
    private String markInfo;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getSellerUserId() {
        return sellerUserId;
    }

    public void setSellerUserId(Integer sellerUserId) {
        this.sellerUserId = sellerUserId;
    }

    public String getUserInfoMark() {
        return userInfoMark;
    }

    public void setUserInfoMark(String userInfoMark) {
        this.userInfoMark = userInfoMark;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    private UserInfo userInfo;
    /**
     * Sort key read by compareTo; nothing else in this class uses it.
     */
    private long created_at;
    private double payMoney;
    private int shipNum;
    private int type;

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public double getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(double payMoney) {
        this.payMoney = payMoney;
    }

    public int getShipNum() {
        return shipNum;
    }

    public void setShipNum(int shipNum) {
        this.shipNum = shipNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Integer getGivenUserId() {
        return givenUserId;
    }

    public void setGivenUserId(Integer givenUserId) {
        this.givenUserId = givenUserId;
    }

    public String getGivenUserInfo() {
        return givenUserInfo;
    }

    public void setGivenUserInfo(String givenUserInfo) {
        this.givenUserInfo = givenUserInfo;
    }

    public String getMarkInfo() {
        return markInfo;
    }

    public void setMarkInfo(String markInfo) {
        this.markInfo = markInfo;
    }

    @Override
    public String toString() {
        // Fields are appended unquoted for numbers and single-quoted for strings; userInfo relies
        // on UserInfo.toString, which is not overridden here, so it prints the default object
        // form.
        return "MemberTicketRecordBean{" +
                "userId=" + userId +
                ", sellerUserId=" + sellerUserId +
                ", givenUserId=" + givenUserId +
                ", userInfoMark='" + userInfoMark + '\'' +
                ", givenUserInfo='" + givenUserInfo + '\'' +
                ", markInfo='" + markInfo + '\'' +
                ", userInfo=" + userInfo +
                ", created_at=" + created_at +
                ", payMoney=" + payMoney +
                ", shipNum=" + shipNum +
                ", type=" + type +
                '}';
    }

    // 按创建时间倒序
    @Override
    public int compareTo(MemberTicketRecordBean o) {
        // Arguments are reversed so that later timestamps come first. For example, this=100 and
        // o=200 gives Long.compare(200, 100) = 1, so this record sorts after o and a sorted list
        // reads [200, 100]. Long.compare avoids the overflow that subtracting two longs could
        // cause. Equal timestamps return 0 even though equals is not overridden.
        return Long.compare(o.getCreated_at(), created_at);
    }

    /**
     * Because the class is non-static, creating one needs an enclosing bean (bean.new UserInfo()).
     * Serializing it also writes out that enclosing bean through the hidden outer reference.
     */
    public class UserInfo implements Serializable {
        private String name;
        private String realName;

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }
}
