/*
 * One friend-search result holding the group the user sits in, avatar, nickname and user id, all
 * as plain strings with getters and setters and no logic.
 */
package com.elnero.cloud.bean;

/**
 * 搜索好友的结果
 */
public class SeekBean {
    private String group;//所在分组
    private String url;//头像
    private String nickName;
    private String userId;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
