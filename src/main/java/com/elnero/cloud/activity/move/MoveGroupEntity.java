/*
 * Holds one friend group's name and its members for MoveActivity's drag-to-regroup screen. The
 * list stays null when the group has no friends, and the class extends BaseItemData from the
 * multi-item adapter library.
 */
package com.elnero.cloud.activity.move;

import com.evvazo.multiitem.item.BaseItemData;

import java.util.List;

public class MoveGroupEntity extends BaseItemData {

    private String group;
    private List<MoveFriendEntity> list;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public List<MoveFriendEntity> getList() {
        return list;
    }

    public void setList(List<MoveFriendEntity> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "MoveGroupEntity{" +
                "group='" + group + '\'' +
                ", list=" + list +
                '}';
    }
}
