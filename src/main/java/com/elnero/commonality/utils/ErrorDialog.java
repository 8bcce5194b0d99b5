/*
 * Builds three styled modal dialogs from layouts and reports which button closed them through
 * ErrorDialogConfirmListener. Each method creates the dialog, shows it, then installs its own
 * content view and looks up the text views, so those views exist only after show(). The window is
 * then widened to the screen width and centred. Tapping outside never closes these dialogs, and
 * getInstance returns a fresh object each time because no state is kept between calls.
 */
package com.elnero.commonality.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnero.commonality.R;

public class ErrorDialog {

    public interface ErrorDialogConfirmListener {
        /**
         * Receives true from a confirm button and false from a cancel button.
         */
        public void onConfirm(boolean isConfirm);
    }

    static public ErrorDialog getInstance() {
        return new ErrorDialog();
    }

    public void showError(Context context, String titleHint, String confirmHint, final ErrorDialogConfirmListener listener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        // show() comes before setContentView so the custom layout replaces the content the dialog
        // installs when first shown, which lets the findViewById calls below find its views.
        alertDialog.show();
        alertDialog.setContentView(R.layout.error_dialog);
        alertDialog.setCanceledOnTouchOutside(false);

        Window window = alertDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        TextView title = alertDialog.findViewById(R.id.error_dialog_title);
        TextView cancel = alertDialog.findViewById(R.id.error_dialog_cancel);
        TextView confirm = alertDialog.findViewById(R.id.error_dialog_confirm);

        title.setText(titleHint);
        // A null confirmHint keeps the layout's own button text.
        if (confirmHint != null) confirm.setText(confirmHint);

        // The listener is called before dismiss. Closing with the back key runs neither handler,
        // so the listener hears nothing in that case.
        cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (listener != null) listener.onConfirm(false);
                alertDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (listener != null) listener.onConfirm(true);
                alertDialog.dismiss();
            }
        });
    }


    public void showErrorKnow(Context context, String titleStr, final ErrorDialogConfirmListener listener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.error_know);
        // With cancelable turned off, the back key does nothing, so the confirm button is the only
        // way to close this dialog.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        Window window = alertDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        TextView title = alertDialog.findViewById(R.id.error_know_title);
        TextView confirm = alertDialog.findViewById(R.id.error_know_confirm);

        title.setText(titleStr);

        confirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Here the dialog is dismissed before the listener runs, the reverse of both
                // showError variants, and the listener always receives true.
                alertDialog.dismiss();
                if(listener != null) listener.onConfirm(true);
            }
        });

    }

    public void showError(Context context,String Title ,String titleHint, String confirmHint, final ErrorDialogConfirmListener listener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.error_hint_dialog);
        alertDialog.setCanceledOnTouchOutside(false);

        Window window = alertDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        TextView title = alertDialog.findViewById(R.id.error_hint_dialog_title);
        TextView hint = alertDialog.findViewById(R.id.error_hint_dialog_hint);
        TextView cancel = alertDialog.findViewById(R.id.error_hint_dialog_cancel);
        TextView confirm = alertDialog.findViewById(R.id.error_hint_dialog_confirm);

        title.setText(Title);
        // The hint line is made visible only when text is given; otherwise it keeps whatever
        // visibility the layout sets.
        if (titleHint != null) {
            hint.setText(titleHint);
            hint.setVisibility(View.VISIBLE);
        }

        if (confirmHint != null) confirm.setText(confirmHint);

        cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (listener != null) listener.onConfirm(false);
                alertDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (listener != null) listener.onConfirm(true);
                alertDialog.dismiss();
            }
        });
    }
}
