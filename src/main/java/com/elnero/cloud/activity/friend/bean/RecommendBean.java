/*
 * Read-only row for a recommended user; Gson writes the three fields directly, and a missing
 * userId stays null because its type is Integer.
 */
package com.elnero.cloud.activity.friend.bean;

/**
 * A recommended (nearby) user, Gson-filled from /api/user/nearby/friends result.data[].
 */
public class RecommendBean {
    private Integer userId;
    private String name;
    private String thumbHeadImg;

    public Integer getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getThumbHeadImg() {
        return thumbHeadImg;
    }
}
