/*
 * Mutable holder for one booking record, with a getter and setter for every field and no checks.
 * Because it implements Serializable, the whole record can be put into an intent extra, and every
 * field type must stay serializable for that to keep working. The type and state codes are plain
 * ints that this class never checks, so any value can be set.
 */
package com.elnero.cloud.activity.promotion.bean;

import java.io.Serializable;

/**
 * A promotion service booking from /api/user/business (type 1 biography, 2 photo, 3 music, 4 film;
 * state 0 pending, 1 scheduled, 2 done), passed to PromotionProgressActivity as extra "bean".
 */
public class PromotionRecordBean implements Serializable {
    private int id;
    private int userId;
    private String name;
    private String mobile;
    private String address;
    private String mark;
    private String userNick;
    private String realName;
    private String picture;
    /**
     * The underscore in the field name is kept in the accessor names getCreated_at and
     * setCreated_at.
     */
    private long created_at;
    /**
     * Only the codes given in the class comment are defined, and nothing here enforces them.
     */
    private int type;
    private int state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
