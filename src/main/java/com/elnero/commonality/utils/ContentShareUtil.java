/*
 * Shows a centred dialog that cannot be cancelled, with two checkboxes, and reports one result
 * through the static shareComplete. Confirm turns the boxes into a sum of flags, cancel reports 0,
 * and both dismiss the dialog first.
 */
package com.elnero.commonality.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnero.commonality.R;

/**
 * Asks where newly published content is shared: to friends, publicly, both or nowhere. The
 * choice goes to {@link #shareComplete}: 0 none, 1 friends, 2 public, 3 both.
 */
public class ContentShareUtil {
    /**
     * Read when a button is tapped, not when the dialog opens, so whatever it holds at tap time
     * receives the result.
     */
    public static ContentShareComplete shareComplete;

    public interface ContentShareComplete {
        void onComplete(int value);
    }

    public static void shareInquiry(Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        // Back presses and outside taps cannot close it, so only one of the two buttons ends it.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(R.layout.content_share_inquiry);
        dialog.getWindow().setGravity(Gravity.CENTER);
        final CheckBox friends = dialog.findViewById(R.id.content_share_friends);
        final CheckBox open = dialog.findViewById(R.id.content_share_public);
        TextView confirm = dialog.findViewById(R.id.content_share_confirm);
        TextView cancel = dialog.findViewById(R.id.content_share_cancel);
        confirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                dialog.dismiss();
                // Friends adds 1 and public adds 2: both checked gives 3, only public gives 2, and
                // neither gives 0, the same as cancel.
                int value = (friends.isChecked() ? 1 : 0) + (open.isChecked() ? 2 : 0);
                if (shareComplete != null) shareComplete.onComplete(value);
            }
        });
        cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                dialog.dismiss();
                if (shareComplete != null) shareComplete.onComplete(0);
            }
        });
    }
}
