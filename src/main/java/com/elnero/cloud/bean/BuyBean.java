/*
 * One purchase option with a numeric id, a name, and an icon typed as Object, so callers must
 * check its actual type before loading it.
 */
package com.elnero.cloud.bean;

/**
 * 购买方式：图标、名称和编号
 */
public class BuyBean {
    private int id;
    private Object icon;//图片地址或资源id
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Object getIcon() {
        return icon;
    }

    public void setIcon(Object icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
