/*
 * A reusable title bar view: it inflates a layout with left and right groups, each holding an icon
 * and a text, plus a centered title, and keeps references to those child views. Each constructor
 * calls initView first, so the setters and getters can rely on the fields being filled. Callers
 * can set icons, titles, click listeners and the background color, or take the child views through
 * the getters.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.modle.titleBar.ITitleBarView;

public class TitleBarView extends LinearLayout implements ITitleBarView {

    private RelativeLayout background;
    private LinearLayout leftGroup, rightGroup;
    private TextView leftText, centerTitle, rightText;
    private ImageView leftIcon, rightIcon;

    public TitleBarView(Context context) {
        super(context);
        initView();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates title_bar into this view itself, so findViewById searches the inflated children. It
     * also sets a fixed default background color, which a later setBackground call replaces.
     */
    private void initView() {
        inflate(getContext(), R.layout.title_bar, this);
        background = findViewById(R.id.title_bar_background);
        leftGroup = findViewById(R.id.title_bar_left_group);
        rightGroup = findViewById(R.id.title_bar_right_group);

        leftText = findViewById(R.id.title_bar_left_text);
        centerTitle = findViewById(R.id.title_bar_center_title);
        rightText = findViewById(R.id.title_bar_right_text);

        leftIcon = findViewById(R.id.title_bar_left_icon);
        rightIcon = findViewById(R.id.title_bar_right_icon);
        background.setBackgroundColor(Color.parseColor("#1a70db"));
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
    }

    /**
     * The listener goes on the whole group, so a tap on either its icon or its text triggers it.
     */
    public void setOnLeftClickListener(OnClickListener li) {
        leftGroup.setOnClickListener(li);
    }

    public void setOnRightClickListener(OnClickListener li) {
        rightGroup.setOnClickListener(li);
    }

    /**
     * Writes the text into just one of the three TextViews, chosen by position, and leaves the
     * other two unchanged. A null position throws NullPointerException at the switch.
     */
    @Override
    public void setTitle(String title, POSITION position) {
        switch (position) {
            case LEFT:
                leftText.setText(title);
                break;
            case RIGHT:
                rightText.setText(title);
                break;
            case MIDDLE:
                centerTitle.setText(title);
                break;
        }
    }

    /**
     * Colors the inner background layout, not this LinearLayout.
     */
    @Override
    public void setBackground(int color) {
        background.setBackgroundColor(color);
    }

    /**
     * Each getter returns the live child view, so changes made through it show in the bar at once.
     */
    public LinearLayout getLeftGroup() {
        return leftGroup;
    }

    public LinearLayout getRightGroup() {
        return rightGroup;
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public TextView getLeftTitle() {
        return leftText;
    }

    public TextView getMiddleTitle() {
        return centerTitle;
    }

    public TextView getRightTitle() {
        return rightText;
    }
}
