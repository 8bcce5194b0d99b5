package com.elnero.cloud.activity.family.bean;

import java.io.Serializable;

/**
 * A tree member offered as reference person or relation: userName holds either the person's name
 * or a relation label (父亲, 妻子...). sex 1 = male, 2 = female; status as in TreeBean.
 */
public class KinsfolkBean implements Serializable {
    private String userId;
    private String userName;
    private int sex;
    private int status;

    public KinsfolkBean(String userId, String userName, int sex, int status) {
        this.userId = userId;
        this.userName = userName;
        this.sex = sex;
        this.status = status;
    }

    public KinsfolkBean(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getSex() {
        return sex;
    }

    public int getStatus() {
        return status;
    }
}
