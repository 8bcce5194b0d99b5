/*
 * Builds five NumberPicker wheels in one row that share a single Calendar; the hour and minute
 * wheels are hidden by default and shown only for type 2. Any wheel change calls changed, which
 * reads the wheels through getSelectedDate and reports the result. setSelectedDate moves the
 * wheels to a moment, and getSelectedDate turns the wheels back into milliseconds with seconds and
 * milliseconds at zero.
 */
package com.elnero.commonality.packer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Wheels for a date (type 1: year, month, day) or a date and time (type 2: also hour, minute).
 * Every change reports the chosen moment in milliseconds.
 */
public class PickTimeView extends LinearLayout {
    public static final int TYPE_PICK_DATE = 1;
    public static final int TYPE_PICK_TIME = 2;

    /**
     * Shared scratch state: setSelectedDate and getSelectedDate both overwrite it, so it holds no
     * lasting value.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker year, month, day, hour, minute;
    private onSelectedChangeListener listener;

    public interface onSelectedChangeListener {
        void onSelected(PickTimeView view, long timeMillis);
    }

    public PickTimeView(Context context) {
        this(context, null);
    }

    public PickTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int thisYear = calendar.get(Calendar.YEAR);
        // Years run from 1900 up to the current year, starting at the current year.
        year = wheel(1900, thisYear, thisYear);
        month = wheel(1, 12, calendar.get(Calendar.MONTH) + 1);
        // The first day range comes from the current month's length.
        day = wheel(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        hour = wheel(0, 23, calendar.get(Calendar.HOUR_OF_DAY));
        minute = wheel(0, 59, calendar.get(Calendar.MINUTE));
        setViewType(TYPE_PICK_DATE);
    }

    private NumberPicker wheel(int min, int max, int value) {
        NumberPicker p = new NumberPicker(getContext());
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        // Stops the wheel's text field from taking focus, so tapping it does not bring up the
        // keyboard.
        p.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        p.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                changed();
            }
        });
        // Zero width with weight 1 splits the row evenly among the visible wheels; GONE wheels
        // give their share back.
        addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    /** 1: date only; 2: date and time. */
    public void setViewType(int type) {
        // Any value other than 2 hides hour and minute.
        int v = type == TYPE_PICK_TIME ? VISIBLE : GONE;
        hour.setVisibility(v);
        minute.setVisibility(v);
    }

    public void setOnSelectedChangeListener(onSelectedChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the given moment on the wheels. */
    public void setSelectedDate(long millis) {
        calendar.setTimeInMillis(millis);
        year.setValue(calendar.get(Calendar.YEAR));
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        // The maximum is set before the value, so a day such as 31 is not clamped by the previous
        // month's shorter range.
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minute.setValue(calendar.get(Calendar.MINUTE));
    }

    public long getSelectedDate() {
        // clear() zeroes seconds, milliseconds and any leftover fields before the new values are
        // set.
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        // Day 1 is used first to learn the month's length; month 2 of a non-leap year gives 28, so
        // a day wheel left at 31 is read and shown as 28.
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setMaxValue(max);
        // Hidden time wheels count as 00:00.
        boolean time = hour.getVisibility() == VISIBLE;
        calendar.set(year.getValue(), month.getValue() - 1, Math.min(day.getValue(), max),
                time ? hour.getValue() : 0, time ? minute.getValue() : 0, 0);
        return calendar.getTimeInMillis();
    }

    private void changed() {
        long millis = getSelectedDate();
        if (listener != null) listener.onSelected(this, millis);
    }
}
