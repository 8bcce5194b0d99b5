/*
 * Displays a picture through an explicit image matrix that starts at the fitted scale and can be
 * zoomed between that scale and four times it. fit recomputes baseScale and resets the matrix
 * whenever the picture or the view size changes. Pinches and double taps go through zoomBy, drags
 * translate the matrix, and each of these ends in apply, which centres or clamps the picture
 * before setting the matrix. Zoom checks read the scale back from the matrix through currentScale,
 * so no separate zoom state is kept.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted and lets it be zoomed (pinch, double tap: 1x..4x)
 * and moved while zoomed.
 */
public class EnlargementImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * The fit-to-view scale, which every zoom limit and zoom check is relative to.
     */
    private float baseScale = 1f;

    public EnlargementImageView(Context context) {
        this(context, null);
    }

    public EnlargementImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float s = currentScale();
                // A double tap while zoomed returns to the fitted scale, and otherwise doubles the
                // scale around the tap point. The 1% margin absorbs float rounding, so a picture
                // back at its fitted size counts as not zoomed.
                zoomBy(s > baseScale * 1.01f ? baseScale / s : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Dragging only moves the picture while it is zoomed, and returning false leaves
                // the scroll unhandled at the fitted scale.
                if (currentScale() <= baseScale * 1.01f) return false;
                matrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    private float currentScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        // The x scale stands for the whole scale because every postScale here uses the same factor
        // for both axes and no rotation is applied.
        return v[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float fx, float fy) {
        // The target is clamped to [baseScale, 4 x baseScale] and the matrix is scaled by target/s
        // about the focus point, e.g. base 0.5 at scale 1.8 with factor 1.5 asks for 2.7, gets
        // 2.0, and scales by 2.0/1.8.
        float s = currentScale(), target = Math.max(baseScale, Math.min(baseScale * MAX_SCALE, s * factor));
        matrix.postScale(target / s, target / s, fx, fy);
        apply();
    }

    /** Keeps the picture centred where it is smaller than the view and its edges inside otherwise. */
    private void apply() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(r);
            float dx = 0, dy = 0, w = getWidth(), h = getHeight();
            // On each axis a picture no bigger than the view is centred, e.g. a 200-wide picture
            // in a 300-wide view ends with left 50. A bigger one is shifted only when one of its
            // edges has moved inside the view.
            if (r.width() <= w) dx = (w - r.width()) / 2 - r.left;
            else if (r.left > 0) dx = -r.left;
            else if (r.right < w) dx = w - r.right;
            if (r.height() <= h) dy = (h - r.height()) / 2 - r.top;
            else if (r.top > 0) dy = -r.top;
            else if (r.bottom < h) dy = h - r.bottom;
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    /** Fits the whole picture into the view. */
    private void fit() {
        if (matrix == null) return; // during the ImageView constructor
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        matrix.reset();
        // Without a picture or a measured size the matrix stays identity and baseScale keeps its
        // previous value.
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseScale = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
            matrix.postScale(baseScale, baseScale);
            apply();
        } else {
            setImageMatrix(matrix);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each way of setting a picture refits it and drops any zoom.
        fit();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fit();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits as well, because baseScale depends on the view size.
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While the picture is zoomed the parent is asked not to intercept, so a drag pans the
        // picture instead of scrolling the parent.
        if (currentScale() > baseScale * 1.01f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always consuming the event keeps both detectors receiving the whole gesture.
        return true;
    }
}
