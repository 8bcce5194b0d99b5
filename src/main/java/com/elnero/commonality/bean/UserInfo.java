package com.elnero.commonality.bean;

import java.io.Serializable;

/** A commenting user as replies give it (Gson). */
public class UserInfo implements Serializable {
    private String userId;
    private String name;
    private String thumbHeadImg;

    public String getUserId() { return userId; }
    public String getName() { return name; }
    public String getThumbHeadImg() { return thumbHeadImg; }
}
