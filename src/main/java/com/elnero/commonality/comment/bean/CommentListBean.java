/*
 * Gson-only holder for one reply: it has getters but no setters, so its values come only from
 * parsing. It carries the replier and the addressee as UserInfo objects plus an Extend string for
 * each, and any of these is null when the reply omits it.
 */
package com.elnero.commonality.comment.bean;

import com.elnero.commonality.bean.UserInfo;

/** A reply under a comment (Gson): who replied to whom, with their shown names. */
public class CommentListBean {
    private String id;
    private String userId;
    private String content;
    private UserInfo replyUserInfo;
    private UserInfo replyToUserInfo;
    private String replyUserInfoExtend;
    private String replyToUserInfoExtend;

    public String getId() { return id; }
    public String getUserId() { return userId; }
    public String getContent() { return content; }
    public UserInfo getReplyUserInfo() { return replyUserInfo; }
    public UserInfo getReplyToUserInfo() { return replyToUserInfo; }
    public String getReplyUserInfoExtend() { return replyUserInfoExtend; }
    public String getReplyToUserInfoExtend() { return replyToUserInfoExtend; }
}
