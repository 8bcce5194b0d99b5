/*
 * One tab entry pairing an id with its label; the no-argument constructor leaves id at 0 and title
 * null for the setters to fill.
 */
package com.elnero.cloud.bean;

/**
 * 选项卡：id 决定页面，title 为标签文字
 */
public class TabLayoutBean {
    private int id;
    private String title;

    public TabLayoutBean() {
    }

    public TabLayoutBean(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
