/*
 * Top level of an agreement document: title, preface text, sign-off and date, plus its chapters as
 * ProtocolListBean items, each holding its own clause strings. The date is kept as text and never
 * parsed here.
 */
package com.elnero.cloud.bean;

import java.util.List;

/**
 * 协议：标题、前言、章节列表、落款和日期
 */
public class ProtocolBean {
    private String title;
    private String describe;
    private String sign;
    private String time;
    /**
     * Null until set; nothing here substitutes an empty list.
     */
    private List<ProtocolListBean> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<ProtocolListBean> getList() {
        return list;
    }

    public void setList(List<ProtocolListBean> list) {
        this.list = list;
    }
}
