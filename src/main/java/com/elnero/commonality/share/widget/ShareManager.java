/*
 * Shows the share sheet as a bottom-aligned, full-width dialog holding a ShareView, through one
 * shared instance. When Vo.SHARE_PERMISSION is not 1, no dialog appears and the listener gets
 * NO_PERMISSION at once. Otherwise a tapped item closes the dialog and passes its position, while
 * cancel closes it without calling the listener.
 */
package com.elnero.commonality.share.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;

import com.elnero.commonality.R;
import com.elnero.commonality.Vo;
import com.elnero.commonality.share.ShareView;

/**
 * The share sheet. The listener gets the tapped target's position (0 friends in the app,
 * 1 WeChat, 2 Moments, 3 Weibo), or 100 at once when the account may not share.
 */
public class ShareManager {
    public static final int NO_PERMISSION = 100;
    private static final ShareManager instance = new ShareManager();

    public interface OnShareCompleteListener {
        void onPostDate(int position);
    }

    public static ShareManager getInstance() {
        return instance;
    }

    public void shareDialog(Context context, final OnShareCompleteListener listener) {
        if (Vo.SHARE_PERMISSION != 1) {
            if (listener != null) listener.onPostDate(NO_PERMISSION);
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        // show() comes before setContentView() and the window setup because an AlertDialog builds
        // its content when first shown, which would replace a layout set earlier.
        dialog.show();
        dialog.setContentView(R.layout.share_dialog);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        ShareView shareView = dialog.findViewById(R.id.share_dialog_view);
        shareView.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The dialog is dismissed first, so the listener runs after the sheet is gone; a
                // null listener only closes it.
                if (listener != null) listener.onPostDate(position);
            }
        });
        dialog.findViewById(R.id.share_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
