/*
 * Holds one article record: id, title, body text, a list of URI keys, a show flag, a creation
 * timestamp and a selection flag for the UI. It is Serializable so it can be passed whole, and
 * Comparable so that sorting a list of articles puts the newest first.
 */
package com.elnero.commonality.article.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleBean implements Serializable, Comparable<ArticleBean> {

    private int id;
    private String title;
    private String content;
    private List<String> uriKey;
    private int isShow;
    private long created_at;
    /**
     * Starts false for each new instance; only setSelected changes it.
     */
    private boolean isSelected = false; //是否选定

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getUriKey() {
        return uriKey;
    }

    public void setUriKey(List<String> uriKey) {
        this.uriKey = uriKey;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Returns the first entry of uriKey, or an empty string when the list is null or empty, so a
     * missing list never gives null here.
     */
    public String getUrl() {
        String url = "";
        if (uriKey != null && uriKey.size() > 0) {
            url = uriKey.get(0);
        }
        return url;
    }

    @Override
    public String toString() {
        return "ArticleBean{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", uriKey=" + uriKey +
                ", isShow=" + isShow +
                ", created_at=" + created_at +
                ", isSelected=" + isSelected +
                '}';
    }

    /**
     * The arguments to Long.compare are swapped, which gives descending order by created_at: an
     * article created at 200 sorts before one created at 100, and equal timestamps compare as 0.
     */
    @Override
    public int compareTo(ArticleBean o) {
        return Long.compare(o.getCreated_at(), created_at);
    }

}
