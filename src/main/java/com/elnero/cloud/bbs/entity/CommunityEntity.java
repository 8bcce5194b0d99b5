/*
 * Holds the data for one community item: author, title and body, counters, display and share
 * flags, pin settings, tag, two media lists and an attached CommunityUserInfoEntity. It is
 * Serializable, so it can be passed around whole, and the view holders read it through the getters
 * to fill their rows. Its natural order is descending by one key, chosen by this object's follow
 * field: pin number, read count or creation time. getCreated_at is not a plain getter, because for
 * the two advertising article kinds it reports startDate, while compareTo reads the created_at
 * field directly.
 */
package com.elnero.cloud.bbs.entity;

import com.elnero.cloud.bbs.CommunityParameter;

import java.io.Serializable;
import java.util.List;

/**
 * Collections.sort or List.sort puts the largest key first. If the items carry different follow
 * values, each comparison uses the key of the left-hand item, so the result depends on comparison
 * order.
 */
public class CommunityEntity implements Serializable, Comparable<CommunityEntity>{
    /**
     * 设置排序标识 1.时间排序
     */
    public static final int COMMUNITY_ENTITY_SORT_TIME = 1;
    /**
     * 设置排序标识 2.置顶排序
     */
    public static final int COMMUNITY_ENTITY_SORT_TOP = 2;
    /**
     * 设置排序标识 3.浏览量排序
     */
    public static final int COMMUNITY_ENTITY_SORT_BROWSE = 3;

    private String modelId;

    private String userId;

    private String userInfoExtend;

    private String title;

    private String content;

    /**
     * Read count, which is the sort key when follow is COMMUNITY_ENTITY_SORT_BROWSE.
     */
    private long readCount;

    private long commentCount;

    private long upCount;

    private long downCount;

    /**
     * Raw creation time and the key for time order; getCreated_at may return startDate instead of
     * this value.
     */
    private long created_at;

    private int userType;

    private int isShow;

    private int sharePublic;

    private int shareFriends;

    /**
     * Pin flag; isTop treats exactly 1 as pinned, and topNumber is not consulted for it.
     */
    private int top;

    /**
     * Pin rank, which is the sort key when follow is COMMUNITY_ENTITY_SORT_TOP; a higher number
     * sorts earlier.
     */
    private int topNumber;

    private long topStartTime;

    private String tagId;

    /**
     * Item kind, 1 unless set; getCreated_at compares it with the two advertising constants from
     * CommunityParameter.
     */
    private int article = 1;

    private int subscribe;

    private int support;

    private int relationShip;

    /**
     * Chooses the compareTo key. It starts as time order, and any value other than 2 or 3 also
     * falls back to created_at.
     */
    private int follow = COMMUNITY_ENTITY_SORT_TIME;

    /**
     * Media list read by the post holders: the image grid, the first entry as the audio URL, or
     * the first entry as the video used for the thumbnail.
     */
    private List<String> uriKey;

    /**
     * Media list read by the advertising holders; only its first entry is loaded.
     */
    private List<String> uri;

    private String name;

    /**
     * Returned by getCreated_at in place of created_at for the advertising kinds.
     */
    private long startDate;

    private CommunityUserInfoEntity userInfo;

    private String id;

    private int type;

    public CommunityEntity() {
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserInfoExtend() {
        return userInfoExtend;
    }

    public void setUserInfoExtend(String userInfoExtend) {
        this.userInfoExtend = userInfoExtend;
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

    public long getUpCount() {
        return upCount;
    }

    public void setUpCount(long upCount) {
        this.upCount = upCount;
    }

    public long getDownCount() {
        return downCount;
    }

    public void setDownCount(long downCount) {
        this.downCount = downCount;
    }

    /**
     * Example: with article equal to either advertising constant, startDate 500 and created_at
     * 900, this returns 500; for any other article it returns 900. setCreated_at writes created_at
     * in both cases, so for advertising items the value set is not the value returned here.
     */
    public long getCreated_at() {
        if (article == CommunityParameter.COMMUNITY_PICTURE_ADVERTISING || article == CommunityParameter.COMMUNITY_VIDEO_ADVERTISING){
            return startDate;
        }else {
            return created_at;
        }
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public int getSharePublic() {
        return sharePublic;
    }

    public void setSharePublic(int sharePublic) {
        this.sharePublic = sharePublic;
    }

    public int getShareFriends() {
        return shareFriends;
    }

    public void setShareFriends(int shareFriends) {
        this.shareFriends = shareFriends;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getTopNumber() {
        return topNumber;
    }

    public void setTopNumber(int topNumber) {
        this.topNumber = topNumber;
    }

    public long getTopStartTime() {
        return topStartTime;
    }

    public void setTopStartTime(long topStartTime) {
        this.topStartTime = topStartTime;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public int getArticle() {
        return article;
    }

    public void setArticle(int article) {
        this.article = article;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public int getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(int relationShip) {
        this.relationShip = relationShip;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public List<String> getUriKey() {
        return uriKey;
    }

    public void setUriKey(List<String> uriKey) {
        this.uriKey = uriKey;
    }

    public List<String> getUri() {
        return uri;
    }

    public void setUri(List<String> uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public CommunityUserInfoEntity getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(CommunityUserInfoEntity userInfo) {
        this.userInfo = userInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only subscribe == 1 counts; 0, 2 or a negative value all return false.
     */
    public boolean isCare(){
        return subscribe == 1;
    }

    public boolean isTop(){
        return top == 1;
    }

    @Override
    public String toString() {
        return "CommunityEntity{" +
                "modelId='" + modelId + '\'' +
                ", userId='" + userId + '\'' +
                ", userInfoExtend='" + userInfoExtend + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", readCount=" + readCount +
                ", commentCount=" + commentCount +
                ", upCount=" + upCount +
                ", downCount=" + downCount +
                ", created_at=" + created_at +
                ", userType=" + userType +
                ", isShow=" + isShow +
                ", sharePublic=" + sharePublic +
                ", shareFriends=" + shareFriends +
                ", top=" + top +
                ", topNumber=" + topNumber +
                ", topStartTime=" + topStartTime +
                ", tagId='" + tagId + '\'' +
                ", article=" + article +
                ", subscribe=" + subscribe +
                ", support=" + support +
                ", relationShip=" + relationShip +
                ", follow=" + follow +
                ", uriKey=" + uriKey +
                ", uri=" + uri +
                ", name='" + name + '\'' +
                ", startDate='" + startDate + '\'' +
                ", userInfo=" + userInfo +
                '}';
    }

    /**
     * A larger key sorts first. For example, with follow 2, topNumber 5 against 3 gives -1, so the
     * 5 is placed ahead. Equal keys return 0. Only this object's
     * follow picks the key; o.follow is ignored.
     */
    @Override
    public int compareTo(CommunityEntity o) {
        // Integer.compare and Long.compare are used rather than subtraction, so large counts and
        // epoch times cannot overflow the result.
        if (follow == COMMUNITY_ENTITY_SORT_TOP){
            return Integer.compare(o.topNumber, topNumber);
        }else if (follow == COMMUNITY_ENTITY_SORT_BROWSE){
            // Example: readCount 40 here against 10 in o gives Long.compare(10, 40) = -1, so this
            // item comes first.
            return Long.compare(o.readCount, readCount);
        }else {
            // Reached for follow 1 and for any unlisted value. It compares the created_at field
            // rather than getCreated_at, so startDate plays no part in sorting.
            return Long.compare(o.created_at, created_at);
        }

    }
}
