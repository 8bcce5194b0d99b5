/*
 * Shows one full-screen loading dialog kept in static fields, lets callers change its text, and
 * dismisses it. download must run before setText has any effect.
 */
package com.elnero.cloud.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnero.cloud.R;

public class DownloadDialog {

    private static AlertDialog downDialog;
    private static TextView textView;

    /**
     * Builds the dialog only on the first call, so later calls reuse it with that first Context.
     * The layout is set after show(), once the dialog window exists.
     */
    public static void download(Context context){
        if (downDialog == null){
            downDialog = new AlertDialog.Builder(context, R.style.dialog).create();
        }
        downDialog.show();
        downDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        downDialog.setContentView(R.layout.download_dialog);
        textView = (TextView) downDialog.findViewById(R.id.dynamic_show_image_down_text);
    }

    public static void setText(String text){
        if (textView != null){
            textView.setText(text);
        }
    }

    public static void closeLoader(){
        if (downDialog != null){
            downDialog.dismiss();
        }
    }

}
