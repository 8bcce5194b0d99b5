/*
 * Holds one relation entry: a title, its explanation and a top flag that RelationExplainAdapter
 * reads to pick the row's text colour.
 */
package com.elnero.cloud.activity.friend.bean;

import java.io.Serializable;

/**
 * RelationBean
 * 关系申明
 */
public class RelationBean implements Serializable {
    private String title;
    private String explain;
    /**
     * False unless set through setTop or the three-argument constructor.
     */
    private boolean isTop;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public boolean isTop() {
        return isTop;
    }

    /**
     * The accessors isTop and setTop follow the boolean property convention, which drops the is
     * prefix in the setter.
     */
    public void setTop(boolean top) {
        isTop = top;
    }

    public RelationBean() {
    }

    public RelationBean(String title, String explain, boolean isTop) {
        this.title = title;
        this.explain = explain;
        this.isTop = isTop;
    }

    @Override
    public String toString() {
        return "RelationBean{" +
                "title='" + title + '\'' +
                ", explain='" + explain + '\'' +
                ", isTop=" + isTop +
                '}';
    }
}
