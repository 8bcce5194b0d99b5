/*
 * Shows and hides one full-screen, non-cancelable loading dialog, shared through a static field.
 * loaderFull replaces any dialog still on screen; closeFull dismisses it.
 */
package com.gy.yongyong.media.selector.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.gy.yongyong.media.selector.R;

/**
 * 描述：加载工具类
 */
public class LoaderUtil {

    private static AlertDialog alertDialog;

    /**
     * 全屏加载提示
     *
     * @param context
     * @param msg
     */
    public static void loaderFull(Context context, String msg) {
        if (null!=alertDialog){
            alertDialog.dismiss();
            alertDialog = null;
        }
        alertDialog = new AlertDialog.Builder(context,R.style.myDialog).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // Content is set after show(), since AlertDialog builds its own layout when first shown
        // and would replace a view set earlier.
        alertDialog.setContentView(R.layout.media_selector_view_loader);
        Window mWindow = alertDialog.getWindow();
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView loader_util_msg = alertDialog.findViewById(R.id.loader_util_msg);
        // An empty or null msg keeps the layout's default text.
        if (!TextUtils.isEmpty(msg)) loader_util_msg.setText(msg);
    }

    public static void closeFull() {
        if (null != alertDialog) alertDialog.dismiss();
    }
}
