// Stand-in for the multi-item adapter library (com.evvazo.multiitem.helper): drags a row of an inner list (a RecyclerView inside a
// row of the outer one) across the inner lists: a copy follows the finger, the row moves to the list
// and place under it, and the listener hears where it was dropped. Feed it the window's touches.
package com.evvazo.multiitem.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evvazo.multiitem.adapter.BaseItemAdapter;
import com.evvazo.multiitem.adapter.holder.BaseViewHolder;
import com.evvazo.multiitem.listener.OnItemDragListener;

public class ItemDragHelper {
    private final RecyclerView outer;
    private OnItemDragListener listener;
    private RecyclerView current;
    private int currentOuterPos, currentPos;
    private ImageView floating;
    private boolean active;

    public ItemDragHelper(RecyclerView outer) {
        this.outer = outer;
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        this.listener = listener;
    }

    private float scale() {
        return listener == null ? 1f : listener.getScale();
    }

    public void startDrag(BaseViewHolder holder) {
        if (!(holder.itemView.getParent() instanceof RecyclerView)) return;
        RecyclerView inner = (RecyclerView) holder.itemView.getParent();
        int pos = holder.getAdapterPosition();
        if (pos < 0 || !(inner.getAdapter() instanceof BaseItemAdapter)) return;
        current = inner;
        currentPos = pos;
        currentOuterPos = outerPosition(inner);
        if (listener != null) listener.startDrag(currentOuterPos, pos, ((BaseItemAdapter) inner.getAdapter()).getItem(pos));
        View v = holder.itemView;
        if (outer.getRootView() instanceof FrameLayout && v.getWidth() > 0 && v.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            floating = new ImageView(v.getContext());
            floating.setImageBitmap(b);
            floating.setAlpha(0.8f);
            ((ViewGroup) outer.getRootView()).addView(floating, new FrameLayout.LayoutParams((int) (v.getWidth() * scale()), (int) (v.getHeight() * scale())));
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            place(at[0], at[1]);
        }
        active = true;
    }

    /** True while a drag takes the touches. */
    public boolean onTouch(MotionEvent ev) {
        if (!active) return false;
        float x = ev.getRawX(), y = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (floating != null) place(x - floating.getWidth() / 2f, y - floating.getHeight() / 2f);
                moveTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(x, y);
                active = false;
                if (floating != null) ((ViewGroup) floating.getParent()).removeView(floating);
                floating = null;
                if (listener != null) listener.onDragFinish(current, currentOuterPos, currentPos);
                break;
        }
        return true;
    }

    private void place(float screenX, float screenY) {
        int[] root = new int[2];
        outer.getRootView().getLocationOnScreen(root);
        floating.setX(screenX - root[0]);
        floating.setY(screenY - root[1]);
    }

    private int outerPosition(View inner) {
        View v = inner;
        while (v.getParent() != outer && v.getParent() instanceof View) v = (View) v.getParent();
        return outer.getChildAdapterPosition(v);
    }

    private boolean hit(View v, float x, float y) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        float s = scale();
        return x >= at[0] && x < at[0] + v.getWidth() * s && y >= at[1] && y < at[1] + v.getHeight() * s;
    }

    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Moves the dragged row into the inner list and place under (x, y), if any. */
    private void moveTo(float x, float y) {
        for (int i = 0; i < outer.getChildCount(); i++) {
            View group = outer.getChildAt(i);
            if (!hit(group, x, y)) continue;
            RecyclerView list = findList(group);
            if (list == null || !(list.getAdapter() instanceof BaseItemAdapter)) return;
            BaseItemAdapter to = (BaseItemAdapter) list.getAdapter(), from = (BaseItemAdapter) current.getAdapter();
            int target = to.getItemCount();
            for (int j = 0; j < list.getChildCount(); j++) {
                if (hit(list.getChildAt(j), x, y)) {
                    target = list.getChildAdapterPosition(list.getChildAt(j));
                    break;
                }
            }
            if (list == current) {
                target = Math.min(target, to.getItemCount() - 1);
                if (target == currentPos || target < 0) return;
                from.moveDataItem(currentPos, target);
            } else {
                to.addDataItem(target, from.removeDataItem(currentPos));
            }
            current = list;
            currentPos = target;
            currentOuterPos = outer.getChildAdapterPosition(group);
            return;
        }
    }
}
