/*
 * Builds a two-text row in code: the title takes the free width, the right text sits at the end,
 * and both are vertically centred inside 15dp padding on every side. The title can come from the
 * layout's android:text or from setTitle, the right text only from setRightText.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A settings row: its title (android:text) on the left, a status text on the right. */
public class InfoItemView extends LinearLayout {
    private final TextView title, right;

    public InfoItemView(Context context) {
        this(context, null);
    }

    public InfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextColor(Color.parseColor("#333333"));
        right = new TextView(context);
        right.setTextColor(Color.parseColor("#999999"));
        right.setGravity(Gravity.END);
        // Zero width with weight 1 gives the title all the space the right text does not take,
        // which pushes the right text to the end.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            // Only android:text is read from the layout attributes, and the TypedArray is recycled
            // right after.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            title.setText(a.getText(0));
            a.recycle();
        }
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setRightText(String text) {
        right.setText(text);
    }

    public String getRightText() {
        // The text is converted to a String, so a row without right text returns "".
        return right.getText().toString();
    }
}
