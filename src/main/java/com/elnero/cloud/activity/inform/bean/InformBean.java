package com.elnero.cloud.activity.inform.bean;

import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;

import java.io.Serializable;

/**
 * One row of the requests inbox (InformFragment), handed to the consent screens as extra "bean".
 * informType: 0 kinship link, 1 friend request, 2 group join request, 3 family-tree copy request.
 * For type 3, groupId holds the application id, copyType 1 = asked of me, 2 = my own request; copyStatus is its state.
 * item (the IM group request, type 2) travels in the intent, so it must stay Serializable.
 */
public class InformBean implements Serializable {
    private String userId;
    private String nick;
    private String url;
    private String describe;
    private String message;
    private String groupId;
    private String groupName;
    private int informType;
    private int gender;
    private int copyStatus;
    private int copyType;
    private long time;
    private TIMGroupPendencyItem item;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getInformType() {
        return informType;
    }

    public void setInformType(int informType) {
        this.informType = informType;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getCopyStatus() {
        return copyStatus;
    }

    public void setCopyStatus(int copyStatus) {
        this.copyStatus = copyStatus;
    }

    public int getCopyType() {
        return copyType;
    }

    public void setCopyType(int copyType) {
        this.copyType = copyType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public TIMGroupPendencyItem getItem() {
        return item;
    }

    public void setItem(TIMGroupPendencyItem item) {
        this.item = item;
    }
}
