/*
 * One chapter of an agreement: its heading and the clause strings that ProtocolListItemAdapter
 * renders row by row.
 */
package com.elnero.cloud.bean;

import java.util.List;

/**
 * 协议的一章：章节标题和条款
 */
public class ProtocolListBean {
    private String title;
    private List<String> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
