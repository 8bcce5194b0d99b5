/*
 * Display name and thumbnail avatar of a square post's publisher, Serializable so it can travel
 * with the post; toString prints both values, showing null as null.
 */
package com.elnero.cloud.bbs.entity;

import java.io.Serializable;

/**
 * Package         com.elnero.cloud.bbs.entity
 * Description     广场发布者信息（json 的 userInfo）
 */
public class CommunityUserInfoEntity implements Serializable {

    private String name;

    private String thumbHeadImg;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbHeadImg() {
        return thumbHeadImg;
    }

    public void setThumbHeadImg(String thumbHeadImg) {
        this.thumbHeadImg = thumbHeadImg;
    }

    @Override
    public String toString() {
        return "CommunityUserInfoEntity{name='" + name + "', thumbHeadImg='" + thumbHeadImg + "'}";
    }
}
