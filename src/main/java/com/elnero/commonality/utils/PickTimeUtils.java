/*
 * Shows a date-picker dialog and passes each picked date to a listener as two strings, compact
 * yyyyMMdd and dotted yyyy.MM.dd. The listener sits in a static field that the picker callback
 * reads, so only the most recently opened dialog's listener receives dates. The confirm button
 * simply closes the dialog.
 */
package com.elnero.commonality.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.packer.PickTimeView;

import java.text.SimpleDateFormat;

/**
 * description 选择时间的弹窗
 */
public class PickTimeUtils {
    /**
     * These static formatters are shared by every call; SimpleDateFormat keeps internal state, so
     * they suit use from the main thread only.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
    private static SimpleDateFormat simpleDateFormatTwo = new SimpleDateFormat("yyyy.MM.dd");

    private static PickTimeCompleteListener listener;

    /**
     * 获取时间
     *
     * @param context                  上下文
     * @param title                    标题
     * @param pickTimeCompleteListener 业务回调
     */
    public static void getTime(Context context, String title, final PickTimeCompleteListener pickTimeCompleteListener) {
        listener = pickTimeCompleteListener;
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the shared field only if it still holds this call's listener, so
                // dismissing an older dialog does not wipe out a listener set by a newer getTime
                // call.
                if (listener == pickTimeCompleteListener) {
                    listener = null;
                }
            }
        });
        alertDialog.show();
        alertDialog.setContentView(R.layout.pick_time_utils);

        TextView title_ = alertDialog.findViewById(R.id.pick_time_utils_title);
        TextView confirm_ = alertDialog.findViewById(R.id.pick_time_utils_confirm);
        PickTimeView pickTimeView_ = alertDialog.findViewById(R.id.pick_time_utils_picker);

        title_.setText(title);

        pickTimeView_.setViewType(PickTimeView.TYPE_PICK_DATE);
        pickTimeView_.setOnSelectedChangeListener(new PickTimeView.onSelectedChangeListener() {
            @Override
            public void onSelected(PickTimeView view, long mSelectedMills) {
                // Fires on each selection change rather than on confirm, so the caller may receive
                // several dates and should keep the last one.
                String text = simpleDateFormat.format(mSelectedMills);
                String textTwo = simpleDateFormatTwo.format(mSelectedMills);
                listener.onPostDate(text, textTwo);
            }
        });

        confirm_.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 回调类
     */
    public interface PickTimeCompleteListener {
        void onPostDate(String text, String textTwo);
    }
}
