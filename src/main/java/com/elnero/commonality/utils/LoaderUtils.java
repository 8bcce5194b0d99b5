/*
 * Shows and closes modal dialogs for loading and for short success notices, all held in one static
 * AlertDialog. Every show method first dismisses the current dialog, so only one is visible at a
 * time. closeLoader can close it from anywhere without holding a reference.
 */
package com.elnero.commonality.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnero.commonality.R;

public class LoaderUtils {
    private static AlertDialog alertDialog;

    public static void loader(Context context, String msg){
        if(alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null; //释放对象
        }
        alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        alertDialog.show();; //先显示dialog然后才能找到该布局

        alertDialog.setCanceledOnTouchOutside(false);//点击外部不关闭
        alertDialog.setContentView(R.layout.loader);
        TextView textView = alertDialog.findViewById(R.id.loader_progress_text);
        textView.setText(msg);
    }
    public static void loaderFull(Context context, String msg){
        if(alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null; //释放对象
        }
        alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        alertDialog.show(); ;//先显示dialog然后才能找到该布局
        alertDialog.setCanceledOnTouchOutside(false);//点击外部不关闭
        alertDialog.setContentView(R.layout.loader_full_screen);
        // Stretches the dialog window to the whole screen, and this runs after the content view is
        // set.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // A null or empty message leaves the layout's own text in place.
        if(!"".equals(msg) && msg != null){
            TextView textView = alertDialog.findViewById(R.id.loader_full_screen_text);
            textView.setText(msg);
        }

    }
    /**
     * @param type 0：升级成功  1 ：操作成功 2： 赠送成功 3：续费成功
     * @param context
     */

    public static void toastDialog(Context context, int type){
        if(alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null; //释放对象
        }
        alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        alertDialog.setCanceledOnTouchOutside(false);//点击外部不关闭
        alertDialog.show(); ;//先显示dialog然后才能找到该布局
        alertDialog.setContentView(R.layout.member_star_dialog);
        TextView title = alertDialog.findViewById(R.id.member_star_toast_title);
        TextView content = alertDialog.findViewById(R.id.member_star_toast_content);
        // Types outside 0 to 3 keep the layout's default title and content. Type 0 shows the
        // storage size from AppSettingManager with an M suffix, so 500 gives "永久储存空间增加500M".
        switch (type){
            case 0:
                title.setText("升级成功");
                content.setText("永久储存空间增加" + AppSettingManager.getInstance().getStorageSize() + "M");
                break;
            case 1:
                title.setText("操作成功");
                content.setVisibility(View.GONE);
                break;
            case 2 :
                title.setText("赠送成功");
                content.setVisibility(View.GONE);
                break;
            case 3 :
                title.setText("续费成功");
                content.setVisibility(View.GONE);
                break;
        }

        // new Handler() binds to the calling thread's Looper, so toastDialog has to be called on a
        // thread that has one, normally the UI thread.
        Handler handler = new Handler();
        // The local copy pins this particular dialog, so the dismissal two seconds later closes it
        // even if alertDialog has since been replaced.
        final AlertDialog toast = alertDialog;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.dismiss();
            }
        },2000);
    }

    /**
     * 关闭
     */
    public static void closeLoader(){
        // Only a showing dialog is dismissed and cleared. One that is already closed, such as an
        // expired toast, stays in the field until the next show replaces it.
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
