/*
 * Serializable data holder for one multimedia post, with its ids, text, link, counters, a set of
 * 0/1 flags, a list of keys and a type code that starts as ESSAY_HOLDER. The view holders read it
 * through the getters to fill a row, and the essay holder edits the key list in place. Its natural
 * order puts larger created_at values first, so sorting a list of entities gives newest first.
 */
package com.elnero.cloud.multimedia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 多媒体数据类
 */

public class MultimediaEntity implements Serializable, Comparable<MultimediaEntity> {

    /**
     * The four constants are the codes used for type, and the holder subclasses are named after
     * them; setType does not check its argument, so any other int is also stored.
     */
    public static final int ESSAY_HOLDER = 1; //随笔多媒体
    public static final int PHOTO_HOLDER = 2; //相册多媒体
    public static final int MUSIC_HOLDER = 3; //音乐多媒体
    public static final int VIDEO_HOLDER = 4; //视频多媒体

    private String id;

    private String userId;

    private String title;

    private String content;

    private String url;

    /**
     * downCount and upCount are boxed Integer, so they are null until set and toString prints
     * "null" for them, while the primitive counters start at 0.
     */
    private Integer downCount;

    private long created_at;

    private long readCount;

    private long commentCount;

    //点赞数
    private Integer upCount;

    //多媒体类别
    private int tagId;

    //是否收藏
    private int isStoraged; //0. 未收藏  1.收藏

    //是否分享好友
    private int shareFriends; //0.未分享好友 1.分享好友

    //是否分享公开
    private int sharePublic; //0.未分享公开 1.分享公开

    //是否显示
    private int isShow; //0.不显示  1.显示

    //是否悄悄话
    private int isHidden; //0.不悄悄话  1.悄悄话

    //是否可分享
    private int canShared; //0. 不可分享  1.可分享

    //图片的key
    private List<String> uriKey;

    //多媒体类型
    private int type = ESSAY_HOLDER;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreated_at() {
        return created_at;
    }

    /**
     * The value is only stored here; compareTo orders entities by it, and the holders hand it to
     * DateUtil.longToMinute for display.
     */
    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public long getReadCount() {
        return readCount;
    }

    public void setReadCount(long readCount) {
        this.readCount = readCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public Integer getUpCount() {
        return upCount;
    }

    public void setUpCount(Integer upCount) {
        this.upCount = upCount;
    }

    public int getIsStoraged() {
        return isStoraged;
    }

    public void setIsStoraged(int isStoraged) {
        this.isStoraged = isStoraged;
    }

    public int getShareFriends() {
        return shareFriends;
    }

    public void setShareFriends(int shareFriends) {
        this.shareFriends = shareFriends;
    }

    public int getSharePublic() {
        return sharePublic;
    }

    public void setSharePublic(int sharePublic) {
        this.sharePublic = sharePublic;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public int getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    public Integer getDownCount() {
        return downCount;
    }

    public void setDownCount(Integer downCount) {
        this.downCount = downCount;
    }

    public int getCanShared() {
        return canShared;
    }

    public void setCanShared(int canShared) {
        this.canShared = canShared;
    }

    public List<String> getUriKey() {
        return uriKey;
    }

    /**
     * The list reference is stored as given and getUriKey returns that same reference, so removals
     * done by a holder change the caller's list too.
     */
    public void setUriKey(List<String> uriKey) {
        this.uriKey = uriKey;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * True only when both shareFriends and sharePublic are exactly 1; for example shareFriends=1
     * and sharePublic=0 gives false.
     */
    public boolean isCommunity() {
        return shareFriends == 1 && sharePublic == 1;
    }

    @Override
    public String toString() {
        // Every field is printed, including the full content and the key list through the list's
        // own toString, so the output can be long.
        return "MultimediaEntity{" +
                "userId='" + userId + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", downCount=" + downCount +
                ", created_at=" + created_at +
                ", readCount=" + readCount +
                ", commentCount=" + commentCount +
                ", upCount=" + upCount +
                ", tagId=" + tagId +
                ", isStoraged=" + isStoraged +
                ", shareFriends=" + shareFriends +
                ", sharePublic=" + sharePublic +
                ", isShow=" + isShow +
                ", isHidden=" + isHidden +
                ", canShared=" + canShared +
                ", uriKey=" + uriKey +
                ", type=" + type +
                '}';
    }

    @Override
    public int compareTo(MultimediaEntity o) {
        // Explicit comparisons are used instead of subtracting the longs and casting to int, which
        // could overflow and flip the sign. Example: created_at 200 against 100 returns -1, so 200
        // sorts first; equal values return 0.
        return created_at > o.getCreated_at() ? -1 : (created_at < o.getCreated_at() ? 1 : 0);
    }
}
