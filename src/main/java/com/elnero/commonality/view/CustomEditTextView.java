/*
 * Shows the platform clear icon as the end compound drawable only while the field is focused,
 * enabled and non-empty, and clears the text when a touch is released over that icon. Text changes
 * and focus changes both go through updateClear, the single place that decides whether the icon
 * shows. onTouchEvent recognises the icon by comparing the current end drawable with the stored
 * one.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** An EditText with a clear button at its end while it has focus and text. */
public class CustomEditTextView extends EditText {
    private Drawable clear;

    public CustomEditTextView(Context context) {
        this(context, null);
    }

    public CustomEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clear = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is sized to 1.2 times the text size, and its bounds must be set because
        // setCompoundDrawables uses them as they are.
        int size = (int) (getTextSize() * 1.2f);
        clear.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClear();
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateClear() {
        Drawable[] d = getCompoundDrawables();
        boolean show = hasFocus() && isEnabled() && length() > 0;
        // The start, top and bottom drawables are passed back unchanged, so only the end slot is
        // toggled.
        setCompoundDrawables(d[0], d[1], show ? clear : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the icon's width measured in from the right padding, e.g. width 300,
        // padding 10 and icon 24 give x >= 266. Only the release is checked, not where the press
        // began.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clear
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            // Clearing the text fires onTextChanged, which hides the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
