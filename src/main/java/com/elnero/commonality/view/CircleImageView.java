/*
 * Keeps RoundedImageView's clipping and only changes the corner radius to half the shorter side,
 * which makes the clip a circle for a square view and a pill shape otherwise.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.util.AttributeSet;

/** An ImageView whose picture is clipped to a circle (avatars). */
public class CircleImageView extends RoundedImageView {
    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float cornerRadius(int w, int h) {
        // For example, a 100x60 view gets radius 30.
        return Math.min(w, h) / 2f;
    }
}
