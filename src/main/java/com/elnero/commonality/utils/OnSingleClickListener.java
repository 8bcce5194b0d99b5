package com.elnero.commonality.utils;

import android.os.SystemClock;
import android.view.View;

/** A click listener that ignores taps repeated within half a second (double submits). */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long lastClick = -1;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick >= 0 && now - lastClick < MIN_INTERVAL) return;
        lastClick = now;
        onSingleClick(v);
    }

    protected abstract void onSingleClick(View v);
}
