/*
 * Serializable value for one report reason: a numeric id, its text (explation), and a selection
 * flag that ReportAdapter shows as a checked or unchecked round icon.
 */
package com.elnero.commonality.report.bean;

import java.io.Serializable;

public class ReportBean implements Serializable {
    private int id;

    private String explation;

    /**
     * False after the no-arg constructor; ReportAdapter reads it through isSelector() on every
     * bind, so a change shows only after the list is refreshed.
     */
    private boolean isSelector;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getExplation() {
        return explation;
    }

    public void setExplation(String explation) {
        this.explation = explation;
    }

    public boolean isSelector() {
        return isSelector;
    }

    public void setSelector(boolean selector) {
        isSelector = selector;
    }

    public ReportBean() {
    }

    public ReportBean(int id, String explation, boolean isSelector) {
        this.id = id;
        this.explation = explation;
        this.isSelector = isSelector;
    }

    @Override
    public String toString() {
        return "ReportBean{" +
                "id=" + id +
                ", explation='" + explation + '\'' +
                ", isSelector=" + isSelector +
                '}';
    }
}
