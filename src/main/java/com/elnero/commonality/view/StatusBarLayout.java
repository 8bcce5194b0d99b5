/*
 * Builds a title bar with a centre title and a left and a right group, each made of an icon and a
 * text, set up from XML attributes and turned into click codes. The attribute-taking constructors
 * read the attributes into fields first, then initView inflates the layout and applies those
 * fields, so that order must be kept. A view gets a click listener only if its attribute was
 * supplied, except the left icon, which follows showLeftIcon. Every registered click is mapped in
 * onClick to one of four int codes and passed to a single listener.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.commonality.R;

public class StatusBarLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Zero means no icon given; getResourceId also returns this default when the attribute is
     * missing, so initView only sets an icon when the id is above 0.
     */
    private int leftDefaultIcon = 0;
    private int rightDefaultIcon = 0;
    /**
     * The left icon shows by default; with the one-argument constructor no attributes are read, so
     * only this default and the layout's own contents apply.
     */
    private boolean showLeftIcon = true;
    private String leftStr, rightStr, titleStr;

    /**
     * Codes passed to OnStatusBarLayoutItemClickListener.onClick to tell which of the four views
     * was tapped.
     */
    public static final int STATUS_BAR_LAYOUT_CLICK_LEFT_ICON = 101;
    public static final int STATUS_BAR_LAYOUT_CLICK_LEFT_TEXT = 102;
    public static final int STATUS_BAR_LAYOUT_CLICK_RIGHT_ICON = 103;
    public static final int STATUS_BAR_LAYOUT_CLICK_RIGHT_TEXT = 104;

    private LinearLayout leftGroup, rightGroup, leftGroupIcon, rightGroupIcon;
    private TextView titleTv, leftGroupTv, rightGroupTv;
    private ImageView leftGroupIconIv, rightGroupIconIv;

    private OnStatusBarLayoutItemClickListener clickListener;

    public StatusBarLayout(Context context) {
        super(context);
        initView();
    }

    public StatusBarLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getStyleable(attributeSet);
        initView();
    }

    public StatusBarLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        getStyleable(attributeSet);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.status_bar_layout, this);
        titleTv = (TextView) findViewById(R.id.status_bar_layout_title);
        leftGroup = (LinearLayout) findViewById(R.id.status_bar_layout_leftGroup);
        leftGroupIcon = (LinearLayout) findViewById(R.id.status_bar_layout_leftGroup_icon);
        leftGroupIconIv = (ImageView) findViewById(R.id.status_bar_layout_leftGroup_icon_iv);
        leftGroupTv = (TextView) findViewById(R.id.status_bar_layout_leftGroup_tv);
        rightGroup = (LinearLayout) findViewById(R.id.status_bar_layout_right_group);
        rightGroupIcon = (LinearLayout) findViewById(R.id.status_bar_layout_right_group_icon);
        rightGroupIconIv = (ImageView) findViewById(R.id.status_bar_layout_right_group_icon_iv);
        rightGroupTv = (TextView) findViewById(R.id.status_bar_layout_right_group_tv);

        // The left icon's image is set here, but whether it appears is decided only by
        // showLeftIcon below.
        if (leftDefaultIcon > 0) {
            leftGroupIconIv.setImageResource(leftDefaultIcon);
        }
        if (!TextUtils.isEmpty(leftStr)) {
            leftGroupTv.setVisibility(VISIBLE);
            leftGroupTv.setText(leftStr);
            leftGroupTv.setOnClickListener(this);
        }
        // The right icon is made visible and clickable only when an icon resource was given in
        // XML.
        if (rightDefaultIcon > 0) {
            rightGroupIconIv.setImageResource(rightDefaultIcon);
            rightGroupIcon.setVisibility(VISIBLE);
            rightGroupIcon.setOnClickListener(this);
        }
        // Right text appears and takes clicks only when rightText was given; setRightText later
        // changes the text but does not attach a click listener.
        if (!TextUtils.isEmpty(rightStr)) {
            rightGroupTv.setVisibility(VISIBLE);
            rightGroupTv.setText(rightStr);
            rightGroupTv.setOnClickListener(this);
        }
        if (!TextUtils.isEmpty(titleStr)) {
            titleTv.setText(titleStr);
        }

        if (showLeftIcon) {
            leftGroupIcon.setVisibility(VISIBLE);
            leftGroupIcon.setOnClickListener(this);
        } else {
            leftGroupIcon.setVisibility(GONE);
        }
    }

    /**
     * Reads the StatusBarLayout attributes into fields; it must run before initView, which reads
     * them. The TypedArray is recycled in finally so it is returned even if a read throws.
     */
    private void getStyleable(AttributeSet attributeSet) {
        if (attributeSet == null) return;
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.StatusBarLayout, 0, 0);
        try {
            showLeftIcon = typedArray.getBoolean(R.styleable.StatusBarLayout_showLeftIcon, showLeftIcon);
            leftDefaultIcon = typedArray.getResourceId(R.styleable.StatusBarLayout_leftIcon, leftDefaultIcon);
            rightDefaultIcon = typedArray.getResourceId(R.styleable.StatusBarLayout_rightIcon, rightDefaultIcon);
            leftStr = typedArray.getString(R.styleable.StatusBarLayout_leftText);
            rightStr = typedArray.getString(R.styleable.StatusBarLayout_rightText);
            titleStr = typedArray.getString(R.styleable.StatusBarLayout_title);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        // Only views registered in initView reach here; a click with no listener set is ignored.
        if (v.getId() == R.id.status_bar_layout_leftGroup_icon) {
            if (clickListener != null) {
                clickListener.onClick(STATUS_BAR_LAYOUT_CLICK_LEFT_ICON);
            }
        } else if (v.getId() == R.id.status_bar_layout_leftGroup_tv) {
            if (clickListener != null) {
                clickListener.onClick(STATUS_BAR_LAYOUT_CLICK_LEFT_TEXT);
            }
        } else if (v.getId() == R.id.status_bar_layout_right_group_icon) {
            if (clickListener != null) {
                clickListener.onClick(STATUS_BAR_LAYOUT_CLICK_RIGHT_ICON);
            }
        } else if (v.getId() == R.id.status_bar_layout_right_group_tv) {
            if (clickListener != null) {
                clickListener.onClick(STATUS_BAR_LAYOUT_CLICK_RIGHT_TEXT);
            }
        }
    }

    public void setOnItemClickListener(OnStatusBarLayoutItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTitleText(String title) {
        titleTv.setText(title);
    }

    public void setRightText(String text){
        rightGroupTv.setText(text);
    }

    public void setRightTextEnabled(boolean enabled){
        rightGroupTv.setEnabled(enabled);
    }

    /**
     * The argument is passed straight to setVisibility, so it should be VISIBLE, INVISIBLE or
     * GONE.
     */
    public void setRightGroupIconHind(int hind){
        rightGroupIcon.setVisibility(hind);
    }

    public void setRightGroupTvHind(int hind){
        rightGroupTv.setVisibility(hind);
    }

    public ImageView getRightGroupIconIv(){
        return rightGroupIconIv;
    }

    public interface OnStatusBarLayoutItemClickListener {
        void onClick(int clickCode);
    }
}
