package com.elnero.commonality.version.bean;

import java.util.ArrayList;
import java.util.List;

/** A section of the release notes: a heading ("更新：", "修复：") and its lines. */
public class VersionRenewalBean {
    private String title;
    private final List<String> list = new ArrayList<>();

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public List<String> getList() { return list; }
    public void addList(String line) { list.add(line); }
}
