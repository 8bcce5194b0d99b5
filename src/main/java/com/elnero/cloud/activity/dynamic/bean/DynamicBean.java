/*
 * One square feed entry, either a post or an ad as the article code tells. Posts use modelId,
 * title, content, uriKey and the nested UserInfo; ads use name and uri. Only getters are present,
 * so values reach the fields without going through setters.
 */
package com.elnero.cloud.activity.dynamic.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 动态（帖子/广告）条目，字段与广场接口的 json 同名
 */
public class DynamicBean implements Serializable {

    private String modelId;
    private String userId;
    //1文章 2相册 3音乐 4视频 5图片广告 6视频广告
    private int article;
    private String title;
    private String content;
    private String userInfoExtend;
    private String username;
    //广告主
    private String name;
    private long created_at;
    private long readCount;
    private long commentCount;
    /**
     * Null when the JSON has no such key; callers must check before iterating.
     */
    private List<String> uriKey;
    //广告资源
    private List<String> uri;
    /**
     * Nested object form of the publisher, kept apart from the flat username and userInfoExtend
     * strings.
     */
    private UserInfo userInfo;

    public String getModelId() {
        return modelId;
    }

    public String getUserId() {
        return userId;
    }

    public int getArticle() {
        return article;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUserInfoExtend() {
        return userInfoExtend;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public long getCreated_at() {
        return created_at;
    }

    public long getReadCount() {
        return readCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public List<String> getUriKey() {
        return uriKey;
    }

    public List<String> getUri() {
        return uri;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 发布者信息
     */
    public static class UserInfo implements Serializable {
        /**
         * Public fields with no accessors, read directly by callers.
         */
        public String name;
        public String thumbHeadImg;
    }
}
