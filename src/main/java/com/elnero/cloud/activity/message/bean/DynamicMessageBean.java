/*
 * Serializable record of one notice that someone commented on or liked an article. It holds which
 * article, who acted, when, what they wrote and whether the notice has been read. MessageAdapter
 * reads the poster through the nested commentPraiseUserInfo, the kind of notice through the
 * comment string and the time through commentPraiseDate. Its natural order, from compareTo, puts
 * newer notices first, so sorting a list of beans leaves the newest at the top.
 */
package com.elnero.cloud.activity.message.bean;

import java.io.Serializable;
import java.util.List;

public class DynamicMessageBean implements Serializable, Comparable<DynamicMessageBean> {

    /**
     * 文章id
     */
    private Integer modelId;
    /**
     * 文章标题
     */
    private String title;
    /**
     * 文章内容
     */
    private String modelContent;
    /**
     * 消息类型   0:文章
     */
    private int modelType;

    /**
     * 是否为评论 中
     */
    private String comment;
    /**
     * 评论或点赞时间
     */
    private long commentPraiseDate;
    /**
     * 是否已读  0：已读
     */
    private int readState;
    /**
     * 评论或点赞人   昵称
     */
    private String userInfoExtend;
    /**
     * 评论或点赞人   评论或点赞内容
     * 评论 点赞为null
     * 评论 :评论内容
     */
    private String commentPraiseContent;
    /**
     * 点赞 评论 人员的 头像 用户id 用户名
     */
    private commentPraiseUserInfo commentPraiseUserInfo;
    /**
     * 文章的图片
     */
    private List<String> uriKey;

    public Integer getModelId() {
        return modelId;
    }

    public void setModelId(Integer modelId) {
        this.modelId = modelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getModelContent() {
        return modelContent;
    }

    public void setModelContent(String modelContent) {
        this.modelContent = modelContent;
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    /**
     * MessageAdapter shows a comment row only when this equals exactly comment; null or any other
     * value is shown as a like.
     */
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * This value is used both for the displayed time and for the ordering in compareTo.
     */
    public long getCommentPraiseDate() {
        return commentPraiseDate;
    }

    public void setCommentPraiseDate(long commentPraiseDate) {
        this.commentPraiseDate = commentPraiseDate;
    }

    public int getReadState() {
        return readState;
    }

    /**
     * True exactly when readState is 0, so any other value, such as 1 or -1, counts as unread.
     */
    public boolean isReadState() {
        return readState == 0 ? true : false;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public String getUserInfoExtend() {
        return userInfoExtend;
    }

    public void setUserInfoExtend(String userInfoExtend) {
        this.userInfoExtend = userInfoExtend;
    }

    public String getCommentPraiseContent() {
        return commentPraiseContent;
    }

    public void setCommentPraiseContent(String commentPraiseContent) {
        this.commentPraiseContent = commentPraiseContent;
    }

    public List<String> getUriKey() {
        return uriKey;
    }

    public void setUriKey(List<String> uriKey) {
        this.uriKey = uriKey;
    }

    /**
     * May return null. MessageAdapter then falls back to the default avatar and an empty nickname.
     */
    public DynamicMessageBean.commentPraiseUserInfo getCommentPraiseUserInfo() {
        return commentPraiseUserInfo;
    }

    public void setCommentPraiseUserInfo(DynamicMessageBean.commentPraiseUserInfo commentPraiseUserInfo) {
        this.commentPraiseUserInfo = commentPraiseUserInfo;
    }

    /**
     * Omits commentPraiseUserInfo, so log output does not show who commented or liked.
     */
    @Override
    public String toString() {
        return "DynamicMessageBean{" +
                "modelId=" + modelId +
                ", title='" + title + '\'' +
                ", modelContent='" + modelContent + '\'' +
                ", modelType=" + modelType +
                ", comment='" + comment + '\'' +
                ", commentPraiseDate=" + commentPraiseDate +
                ", readState=" + readState +
                ", userInfoExtend='" + userInfoExtend + '\'' +
                ", commentPraiseContent='" + commentPraiseContent + '\'' +
                ", uriKey=" + uriKey +
                '}';
    }

    @Override
    public int compareTo(DynamicMessageBean dynamicMessageBean) {
        // The arguments are reversed to sort newest first. With this bean at 200 and the other at
        // 100, the call is Long.compare(100, 200), which is negative, so this bean sorts ahead.
        // Long.compare also avoids the overflow that subtracting two long times and casting to int
        // could give.
        return Long.compare(dynamicMessageBean.getCommentPraiseDate(), this.commentPraiseDate);
    }

    /**
     * As a non-static inner class, each instance keeps a hidden reference to an enclosing
     * DynamicMessageBean and can only be created through one, as in bean.new
     * commentPraiseUserInfo(). Serializing that reference relies on the outer class being
     * Serializable as well.
     */
    public class commentPraiseUserInfo implements Serializable {
        /**
         * 点赞人 头像
         */
        private String thumbHeadImg;
        /**
         * 大头像
         */
        private String headImgUrl;
        /**
         * 点赞人 用户id
         */
        private Integer userId;
        /**
         * 点赞人 用户名
         */
        private String name;

        /**
         * MessageAdapter loads this image into the row photo and uses the default profile drawable
         * when it is null or empty.
         */
        public String getThumbHeadImg() {
            return thumbHeadImg;
        }

        public void setThumbHeadImg(String thumbHeadImg) {
            this.thumbHeadImg = thumbHeadImg;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public void setHeadImgUrl(String headImgUrl) {
            this.headImgUrl = headImgUrl;
        }

        public Integer getUserId() {
            return userId;
        }

        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        /**
         * Shown as the nickname only when the outer bean's userInfoExtend is empty.
         */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "commentPraiseUserInfo{" +
                    "thumbHeadImg='" + thumbHeadImg + '\'' +
                    ", headImgUrl='" + headImgUrl + '\'' +
                    ", userId=" + userId +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
