// Stand-in for the multi-item adapter library (com.evvazo.multiitem.helper): a scale mode that shrinks the outer list so more of it
// shows: the list is drawn at getScale() and laid out 1/scale as large to fill the content view.
package com.evvazo.multiitem.helper;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewScaleHelper {
    private static final float SCALE = 0.5f;
    private View contentView, horizontalView;
    private final List<View> verticalViews = new ArrayList<>();
    private boolean scaled;
    private int oldWidth, oldHeight;

    public void setContentView(View view) {
        contentView = view;
    }

    public void setHorizontalView(View view) {
        horizontalView = view;
    }

    public void addVerticalView(View view) {
        verticalViews.add(view);
    }

    public boolean isInScaleMode() {
        return scaled;
    }

    public float getScale() {
        return SCALE;
    }

    public void toggleScaleModel() {
        if (contentView == null || horizontalView == null) return;
        ViewGroup.LayoutParams lp = horizontalView.getLayoutParams();
        scaled = !scaled;
        float s = scaled ? SCALE : 1f;
        if (scaled) {
            oldWidth = lp.width;
            oldHeight = lp.height;
            lp.width = (int) (contentView.getWidth() / SCALE);
            lp.height = (int) (contentView.getHeight() / SCALE);
        } else {
            lp.width = oldWidth;
            lp.height = oldHeight;
        }
        horizontalView.setPivotX(0);
        horizontalView.setPivotY(0);
        horizontalView.setScaleX(s);
        horizontalView.setScaleY(s);
        horizontalView.setLayoutParams(lp);
        for (View v : verticalViews) v.requestLayout();
    }
}
