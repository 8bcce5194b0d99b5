/*
 * Gson fills every field except showAll. replyData is created on first read, so callers always get
 * a list, and compareTo lets a sort put larger created_at values first.
 */
package com.elnero.commonality.comment.bean;

import com.elnero.commonality.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/** A comment with its replies (Gson); sorts newest first. */
public class CommentBean implements Comparable<CommentBean> {
    private String id;
    private String content;
    private long created_at;
    private int praise;
    private int praiseStatus;
    private UserInfo userInfo;
    private String userInfoExtend;
    private List<CommentListBean> replyData;
    /**
     * Marked transient, so Gson neither reads nor writes it; it holds local state only and starts
     * out false.
     */
    private transient boolean showAll;

    public String getId() { return id; }
    public String getContent() { return content; }
    public long getCreated_at() { return created_at; }
    public int getPraise() { return praise; }
    public void setPraise(int praise) { this.praise = praise; }
    public int getPraiseStatus() { return praiseStatus; }
    public void setPraiseStatus(int praiseStatus) { this.praiseStatus = praiseStatus; }
    public UserInfo getUserInfo() { return userInfo; }
    public String getUserInfoExtend() { return userInfoExtend; }
    public boolean isShowAll() { return showAll; }
    public void setShowAll(boolean showAll) { this.showAll = showAll; }

    public List<CommentListBean> getReplyData() {
        // The new list is stored in the field, so replies added to the returned list stay with
        // this comment.
        if (replyData == null) replyData = new ArrayList<>();
        return replyData;
    }

    @Override
    public int compareTo(CommentBean o) {
        // The arguments are swapped: with this at 200 and o at 100, Long.compare(100, 200) is -1,
        // so this sorts first.
        return Long.compare(o.created_at, created_at);
    }
}
