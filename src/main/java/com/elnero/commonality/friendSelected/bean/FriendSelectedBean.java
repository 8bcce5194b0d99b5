/*
 * A plain serializable holder for one group of selectable friends: its display name, whether it is
 * folded, and its member entries.
 */
package com.elnero.commonality.friendSelected.bean;

import java.io.Serializable;
import java.util.List;

public class FriendSelectedBean implements Serializable{

    private String gruopName;

    /**
     * The view flips this when the group header is tapped; a group whose list is null or empty
     * never flips.
     */
    private boolean isFold;

    private List<FriendSelectedListBean> list;


    public String getGruopName() {
        return gruopName;
    }

    public void setGruopName(String gruopName) {
        this.gruopName = gruopName;
    }

    public boolean isFold() {
        return isFold;
    }

    public void setFold(boolean fold) {
        isFold = fold;
    }

    public List<FriendSelectedListBean> getList() {
        return list;
    }

    public void setList(List<FriendSelectedListBean> list) {
        this.list = list;
    }

    public FriendSelectedBean() {

    }

    /**
     * Keeps the given list reference as is, so later changes made through the caller's list also
     * show here.
     */
    public FriendSelectedBean(String gruopName, boolean isFold, List<FriendSelectedListBean> list) {
        this.gruopName = gruopName;
        this.isFold = isFold;
        this.list = list;
    }

    @Override
    public String toString() {
        return "FriendSelectedBean{" +
                "gruopName='" + gruopName + '\'' +
                ", isFold=" + isFold +
                ", list=" + list +
                '}';
    }
}
