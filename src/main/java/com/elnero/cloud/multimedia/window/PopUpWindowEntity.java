/*
 * Immutable item for a pop-up menu, set once through the constructor and read through getters.
 */
package com.elnero.cloud.multimedia.window;

import android.support.annotation.ColorRes;

/**
 * Package         com.elnero.cloud.multimedia.window
 * Description     弹窗条目：id、文字、文字颜色、背景颜色、标记（分享/撤回等）
 */
public class PopUpWindowEntity {

    private int id;

    private String title;

    private int textColor;

    private int backgroundColor;

    private Boolean flag;

    public PopUpWindowEntity(int id, String title, @ColorRes int textColor, @ColorRes int backgroundColor, Boolean flag) {
        this.id = id;
        this.title = title;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.flag = flag;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Returns the Boolean as Object, so callers have to cast it back.
     */
    public Object getFlag() {
        return flag;
    }
}
