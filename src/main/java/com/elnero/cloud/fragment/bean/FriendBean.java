/*
 * Serializable holder for one friend group: its name, member and online counts, whether it is the
 * default group, whether it is expanded, and its member list. FriendGroupingAdapter reads the
 * name, count, fold flag and list when binding a row.
 */
package com.elnero.cloud.fragment.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 好友分组列表
 *
 */

public class FriendBean implements Serializable {
    private String groupName;//分组名称
    /**
     * Shown as the group's count whenever the member list is non-empty, independent of the list's
     * actual size.
     */
    private int groupNum;//分组人数
    private int onLine; //在线人数
    /**
     * True means expanded: the adapter shows the member grid only when this is set.
     */
    private boolean isFold;//展开折叠
    private boolean isDefault;//是否是默认分组
    /**
     * May be null; the adapter then shows count 0 and sets no grid adapter.
     */
    private List<FriendListBean> list;//组内成员列表

    public FriendBean() {
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public int getOnLine() {
        return onLine;
    }

    public void setOnLine(int onLine) {
        this.onLine = onLine;
    }

    public boolean isFold() {
        return isFold;
    }

    public void setFold(boolean fold) {
        isFold = fold;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public List<FriendListBean> getList() {
        return list;
    }

    public void setList(List<FriendListBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // Includes the member list's own string form, so the output grows with the group size.
        return "FriendBean{" +
                "groupName='" + groupName + '\'' +
                ", groupNum=" + groupNum +
                ", onLine=" + onLine +
                ", isFold=" + isFold +
                ", isDefault=" + isDefault +
                ", list=" + list +
                '}';
    }
}
