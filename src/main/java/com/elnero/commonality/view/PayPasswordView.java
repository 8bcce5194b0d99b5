/*
 * Turns an EditText into a six-cell PIN field. Input is limited to numeric password characters and
 * at most six of them, the usual text drawing is replaced by a grid of boxes with one dot per
 * digit entered, and the listener is told when the text reaches six characters. The watcher and
 * onDraw both read the current text length, so the dots and the completion call follow what has
 * been typed.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Six boxes for a payment password: typed digits show as dots, and the listener gets the
 * password once the sixth digit is in.
 */
public class PayPasswordView extends EditText {
    private static final int LENGTH = 6;
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG), dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPasswordCompleteListener listener;

    public interface OnPasswordCompleteListener {
        void onComplete(String password);
    }

    public PayPasswordView(Context context) {
        this(context, null);
    }

    public PayPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter caps input at six, so the check in afterTextChanged can only ever meet
        // exactly six.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        // Long press is turned off, so a long press does not open the text menu.
        setLongClickable(false);
        float d = getResources().getDisplayMetrics().density;
        setMinHeight((int) (45 * d));
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(d);
        border.setColor(Color.parseColor("#CCCCCC"));
        dot.setColor(Color.BLACK);
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Fires each time the text reaches six characters, e.g. deleting a digit and
                // typing another fires again with the new password.
                if (s.length() == LENGTH && listener != null) listener.onComplete(s.toString());
            }
        });
    }

    public void setOnCompleteListener(OnPasswordCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is split into six equal cells. The outer rectangle ends one pixel short on the
        // right and bottom so its stroke stays inside the view.
        float w = getWidth(), h = getHeight(), cell = w / LENGTH;
        canvas.drawRect(0, 0, w - 1, h - 1, border);
        for (int i = 1; i < LENGTH; i++) canvas.drawLine(i * cell, 0, i * cell, h, border);
        // super.onDraw is not called, so the digits themselves never appear, only dots centred in
        // the first length() cells. Each dot's radius is an eighth of the smaller of cell width
        // and height, e.g. 50-wide, 45-high cells give 5.625.
        for (int i = 0; i < length(); i++) canvas.drawCircle(cell * i + cell / 2, h / 2, Math.min(cell, h) / 8, dot);
    }
}
