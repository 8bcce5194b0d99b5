/*
 * A GridView that builds a fresh MultimediaGridAdapter from a list of image URL strings each time
 * setDataSource gets a non-empty list.
 */
package com.elnero.cloud.multimedia.holder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.List;

public class MultimediaGridView extends GridView {

    public MultimediaGridView(Context context) {
        super(context);
        initView();
    }

    public MultimediaGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MultimediaGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

    }

    /**
     * 设置数据源
     *
     * @param list 数据源
     */
    public void setDataSource(List<String> list) {
        // A null or empty list returns early, so any adapter set by an earlier call stays in
        // place.
        if (list == null || list.size() == 0) {
            return;
        }
        setAdapter(new MultimediaGridAdapter(getContext(), list));
    }
}
