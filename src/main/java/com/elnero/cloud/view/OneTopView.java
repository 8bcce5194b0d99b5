/*
 * Three-tab header bar that turns taps into ViewPager page changes and shows which tab is
 * selected. It inflates its own layout into itself and gives all three group containers one shared
 * click handler. Nothing moves until a pager is attached with setViewPager. Tapping only moves the
 * pager and does not change the highlight, so setViewGroup has to be called separately (for
 * example when the page changes) to keep the bar and the pager in step.
 */
package com.elnero.cloud.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;

public class OneTopView extends LinearLayout implements View.OnClickListener {

    /**
     * Null until setViewPager is called; every click branch checks for null, so taps before that
     * are ignored.
     */
    private ViewPager viewPager;

    private LinearLayout group1;
    private LinearLayout group2;
    private LinearLayout group3;

    private TextView group1Tv;
    private TextView group2Tv;
    private TextView group3Tv;

    public OneTopView(Context context) {
        super(context);
        initView();
    }

    public OneTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OneTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's children to this LinearLayout,
        // which is why the findViewById calls below find them on this view.
        inflate(getContext(), R.layout.one_fragment_top, this);

        group1 = (LinearLayout) findViewById(R.id.view_group_one);
        group2 = (LinearLayout) findViewById(R.id.view_group_two);
        group3 = (LinearLayout) findViewById(R.id.view_group_three);

        group1Tv = (TextView) findViewById(R.id.view_group_one_tv);
        group2Tv = (TextView) findViewById(R.id.view_group_two_tv);
        group3Tv = (TextView) findViewById(R.id.view_group_three_tv);

        group1.setOnClickListener(this);
        group2.setOnClickListener(this);
        group3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each group maps to a fixed page: one to 0, two to 1, three to 2. setCurrentItem is
        // skipped when that page is already showing.
        switch (v.getId()){
            case R.id.view_group_one:
                if(viewPager != null && viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.view_group_two:
                if(viewPager != null && viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.view_group_three:
                if (viewPager != null && viewPager.getCurrentItem() != 2) {
                    viewPager.setCurrentItem(2);
                }
                break;
        }
    }

    private void reset() {
        group1Tv.setTextSize(16);
        group2Tv.setTextSize(16);
        group3Tv.setTextSize(16);

        group1Tv.setTextColor(getResources().getColor(R.color.black));
        group2Tv.setTextColor(getResources().getColor(R.color.black));
        group3Tv.setTextColor(getResources().getColor(R.color.black));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setViewGroup(int index) {
        // Resetting first leaves exactly one label highlighted: all three go to 16sp black, then
        // the chosen one becomes 18sp in the theme color. An index outside 0–2 leaves all three
        // reset.
        reset();
        switch (index) {
            case 0:
                group1Tv.setTextSize(18);
                group1Tv.setTextColor(getResources().getColor(R.color.theme));
                break;
            case 1:
                group2Tv.setTextSize(18);
                group2Tv.setTextColor(getResources().getColor(R.color.theme));
                break;
            case 2:
                group3Tv.setTextSize(18);
                group3Tv.setTextColor(getResources().getColor(R.color.theme));
                break;
        }
    }

}
