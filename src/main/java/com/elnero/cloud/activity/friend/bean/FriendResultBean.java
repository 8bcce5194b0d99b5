/*
 * Search result row whose fields are set from JSON by Gson, which writes the fields directly, so
 * the class has only getters. The sex and isFriend fields read 0 when the key is missing.
 */
package com.elnero.cloud.activity.friend.bean;

/**
 * One row of /api/user/search/friends result.data[], Gson-filled. sex 1 = boy; isFriend 1 = already a friend.
 */
public class FriendResultBean {
    /**
     * Integer rather than int, so a missing userId stays null instead of becoming 0.
     */
    private Integer userId;
    private String name;
    private int sex;
    private String handNum;
    private String thumbHeadImg;
    private int isFriend;

    public Integer getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public String getHandNum() {
        return handNum;
    }

    public String getThumbHeadImg() {
        return thumbHeadImg;
    }

    public int getIsFriend() {
        return isFriend;
    }
}
