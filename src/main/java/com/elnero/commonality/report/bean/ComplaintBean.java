/*
 * Serializable value for one complaint choice: a numeric id, its display text, and a selection
 * flag that ComplaintArticleAdapter reads to pick the text color.
 */
package com.elnero.commonality.report.bean;

import java.io.Serializable;

public class ComplaintBean implements Serializable{
    private int id;
    private String complaint;
    /**
     * False after the no-arg constructor; when true, ComplaintArticleAdapter draws the text in the
     * theme color instead of the theme_text color.
     */
    private boolean isSel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getComplaint() {
        return complaint;
    }

    public void setComplaint(String complaint) {
        this.complaint = complaint;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

    public ComplaintBean() {
    }

    public ComplaintBean(int id, String complaint, boolean isSel) {
        this.id = id;
        this.complaint = complaint;
        this.isSel = isSel;
    }

    @Override
    public String toString() {
        return "ComplaintBean{" +
                "id=" + id +
                ", complaint='" + complaint + '\'' +
                ", sel=" + isSel +
                '}';
    }
}
