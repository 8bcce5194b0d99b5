package com.elnero.commonality.utils;

import android.content.Context;

/** A short custom toast in the middle of the screen; the multimedia module's toast. */
public class CustomToastUtil {
    private static final CustomToastUtil instance = new CustomToastUtil();

    public static CustomToastUtil getInstance() {
        return instance;
    }

    public void customUI(Context context, String text) {
        com.elnero.cloud.multimedia.tool.CustomToastUtil.customUi(text);
    }
}
