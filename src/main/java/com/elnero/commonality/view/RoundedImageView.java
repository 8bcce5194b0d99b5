/*
 * Clips the image drawing to a rounded rectangle covering the whole view, with a 6dp radius unless
 * setRadius changes it. onDraw asks cornerRadius for the radius on each draw, so a subclass can
 * derive it from the view size. The path and rectangle are reused across draws.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose picture is clipped to rounded corners (6dp by default). */
public class RoundedImageView extends ImageView {
    private final Path path = new Path();
    private final RectF rect = new RectF();
    protected float radius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    public void setRadius(float radiusPx) {
        radius = radiusPx;
        invalidate();
    }

    /** Corner radius for a view of the given size. */
    protected float cornerRadius(int w, int h) {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Nothing is drawn until the view has a size.
        if (w == 0 || h == 0) return;
        float r = cornerRadius(w, h);
        path.reset();
        rect.set(0, 0, w, h);
        path.addRoundRect(rect, r, r, Path.Direction.CW);
        // The canvas state is saved before clipping and restored afterwards, so the clip does not
        // affect whatever is drawn later on the same canvas.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
