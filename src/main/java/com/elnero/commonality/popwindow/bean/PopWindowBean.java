package com.elnero.commonality.popwindow.bean;

/** A row of a drop-down menu: id, title and icon (drawable id, 0 for none). */
public class PopWindowBean {
    private int id;
    private String title;
    private int url;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getUrl() { return url; }
    public void setUrl(int url) { this.url = url; }
}
