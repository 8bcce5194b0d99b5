package com.elnero.cloud.activity.group.selected;

/**
 * One IM friend group in GroupSelectedActivity; selected marks the row the user tapped.
 */
public class SelectedGroupBean {
    private String groupName;
    private boolean selected;

    public SelectedGroupBean(String groupName, boolean selected) {
        this.groupName = groupName;
        this.selected = selected;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
