/*
 * Builds indeterminate progress dialogs that show the loading_dialog layout with a message, taken
 * from either a string or a string resource id, and can swap that message later. Both creat
 * methods use createProgressDialog for the style and cancel flags, inflate the layout and show the
 * dialog. Only then do they set the inflated view as its content. That is why
 * updateProgressMessage finds message_tv through the window's decor view.
 */
package com.elnero.cloud.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elnero.cloud.R;

public class ProgressDialogUtils {

    /**
     * The dialog is already showing when returned; the caller keeps it in order to update or
     * dismiss it.
     */
    public static ProgressDialog creatProgressDialog(Context context, String loaderMsg, boolean cancel){
        ProgressDialog progressDialog = createProgressDialog(context, cancel);
        @SuppressLint("InflateParams")
        View view = View.inflate(context, R.layout.loading_dialog, null);
        TextView message_tv = (TextView) view.findViewById(R.id.message_tv);
        message_tv.setText(loaderMsg);
        progressDialog.show();
        progressDialog.setContentView(view);
        return progressDialog;
    }

    public static ProgressDialog creatProgressDialog(Context context, int loaderMsg, boolean cancel){
        ProgressDialog progressDialog = createProgressDialog(context, cancel);
        @SuppressLint("InflateParams")
        View view = View.inflate(context, R.layout.loading_dialog, null);
        TextView message_tv = (TextView) view.findViewById(R.id.message_tv);
        message_tv.setText(loaderMsg);
        progressDialog.show();
        progressDialog.setContentView(view);
        return progressDialog;
    }

    /**
     * Does nothing for a null dialog; msg is a string resource id, not a number to display.
     */
    public static void updateProgressMessage(ProgressDialog progressDialog, int msg) {
        if (progressDialog != null) {
            TextView messageTextView = (TextView) progressDialog.getWindow().getDecorView().findViewById(R.id.message_tv);
            messageTextView.setText(msg);
        }
    }

    /**
     * cancel controls both back-button cancelling and cancelling by a touch outside the dialog.
     */
    private static ProgressDialog createProgressDialog(Context context, boolean cancel) {
        @SuppressLint("NewApi")
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.CustomProgressDialog);
        progressDialog.setCancelable(cancel);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(cancel);
        return progressDialog;
    }
}
