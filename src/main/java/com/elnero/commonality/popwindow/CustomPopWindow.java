/*
 * Wraps a focusable PopupWindow that is built from a PopupWindowBuilder. The builder collects the
 * content view and size, create() fills in an empty View when none was set, and the private
 * constructor copies those into the window. Callers then show it below an anchor, check isShow()
 * and close it with dissmiss().
 */
package com.elnero.commonality.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A drop-down PopupWindow around a content view; a touch outside closes it. */
public class CustomPopWindow {
    private final PopupWindow popupWindow;

    private CustomPopWindow(PopupWindowBuilder builder) {
        popupWindow = new PopupWindow(builder.view, builder.width, builder.height, true);
        // A background drawable is set alongside outside touch because on some platform versions
        // PopupWindow ignores outside touches without one; transparent keeps it invisible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        popupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public void dissmiss() {
        popupWindow.dismiss();
    }

    public boolean isShow() {
        return popupWindow.isShowing();
    }

    public static class PopupWindowBuilder {
        private final Context context;
        private View view;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.WRAP_CONTENT;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public CustomPopWindow create() {
            // An empty View stands in when setView() was never called, so the PopupWindow is never
            // built with a null view.
            if (view == null) view = new View(context);
            return new CustomPopWindow(this);
        }
    }
}
