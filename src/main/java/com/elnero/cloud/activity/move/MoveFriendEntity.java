/*
 * Mutable card data for one friend. It extends BaseItemData so the multi-item list code can hold
 * it next to other item types, and group records which friend group column the card currently
 * belongs to.
 */
package com.elnero.cloud.activity.move;

import com.evvazo.multiitem.item.BaseItemData;

/**
 * One friend card in a MoveActivity group column; group is the IM friend group it is in.
 */
public class MoveFriendEntity extends BaseItemData {
    private String face;
    private String userName;
    private String userId;
    private String group;

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Lists userId, userName and group only; face is left out.
     */
    @Override
    public String toString() {
        return "MoveFriendEntity{" + "userId='" + userId + '\'' + ", userName='" + userName + '\'' + ", group='" + group + '\'' + '}';
    }
}
