/*
 * A remembered login account with its avatar and last login time, plain data apart from its
 * ordering.
 */
package com.elnero.cloud.bean;

/**
 * 登录页记住的账号（存于 userAccount 偏好的 Gson 列表），排序时最近登录的在前
 */
public class LoginPopWindowBean implements Comparable<LoginPopWindowBean> {
    private String account;//传联号
    private String url;//头像
    private long insertTime;//登录时间

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    @Override
    public int compareTo(LoginPopWindowBean o) {
        // The arguments are swapped so that a larger insertTime sorts first: with this at 200 and
        // o at 100 the result is -1, which puts this ahead.
        return Long.compare(o.insertTime, insertTime);
    }
}
