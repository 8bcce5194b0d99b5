package com.elnero.commonality.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** A short toast in the middle of the screen. */
public class CustomToastUtil {
    private static final CustomToastUtil instance = new CustomToastUtil();

    public static CustomToastUtil getInstance() {
        return instance;
    }

    public void customUI(Context context, String text) {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
