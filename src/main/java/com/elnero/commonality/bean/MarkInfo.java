/*
 * Serializable holder for a friend note, so the whole note can go into an Intent extra or Bundle
 * as one object. All five fields are Strings filled by Gson or the setters, and they stay null
 * until set, so readers must handle missing values.
 */
package com.elnero.commonality.bean;

import java.io.Serializable;

/** What the user noted about a friend (Gson from "markInfo"): remark name, phone, tag, description. */
public class MarkInfo implements Serializable {
    private String userId;
    private String mark;
    private String mobile;
    private String tag;
    private String description;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getMark() { return mark; }
    public void setMark(String mark) { this.mark = mark; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
