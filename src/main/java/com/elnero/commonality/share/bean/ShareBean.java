package com.elnero.commonality.share.bean;

/** A share target: id, title and icon (drawable id). */
public class ShareBean {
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
