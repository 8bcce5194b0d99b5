/*
 * A plain serializable record for one selectable friend: identity, display fields, an optional
 * mark and a selection flag. The view matches entries by user id when it mirrors selection between
 * the group lists and the search results. It searches the name, mark, user id and hand number
 * fields.
 */
package com.elnero.commonality.friendSelected.bean;

import com.elnero.commonality.bean.MarkInfo;

import java.io.Serializable;

public class FriendSelectedListBean implements Serializable {

    /**
     * Compared with TextUtils.equals to find the same person in both the group lists and the
     * search hits, so selection is carried between the two through this value.
     */
    private String userId;

    private String name;

    private String thumbHeadImg;

    private String headImgUrl;

    private String introduction;

    private String group;

    /**
     * Kept as a string; search tests it by substring only after the name, mark and user id have
     * all failed to match.
     */
    private String handNum;

    /**
     * May be null; search reads its mark text only when this and the mark are non-null and
     * non-empty.
     */
    private MarkInfo markInfo;

    private int inFatherFamilyTree;

    /**
     * The view flips this on tap; in single-choice mode it first clears the flag on other entries
     * so that only one stays set.
     */
    private boolean isSel;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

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

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String  getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getHandNum() {
        return handNum;
    }

    public void setHandNum(String handNum) {
        this.handNum = handNum;
    }

    public MarkInfo getMarkInfo() {
        return markInfo;
    }

    public void setMarkInfo(MarkInfo markInfo) {
        this.markInfo = markInfo;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

    public int getInFatherFamilyTree() {
        return inFatherFamilyTree;
    }

    public void setInFatherFamilyTree(int inFatherFamilyTree) {
        this.inFatherFamilyTree = inFatherFamilyTree;
    }

    @Override
    public String toString() {
        return "FriendSelectedListBean{" +
                "userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", thumbHeadImg='" + thumbHeadImg + '\'' +
                ", headImgUrl='" + headImgUrl + '\'' +
                ", introduction='" + introduction + '\'' +
                ", group='" + group + '\'' +
                ", handNum=" + handNum +
                ", markInfo=" + markInfo +
                ", inFatherFamilyTree=" + inFatherFamilyTree +
                ", isSel=" + isSel +
                '}';
    }
}
