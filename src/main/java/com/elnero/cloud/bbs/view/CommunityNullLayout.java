/*
 * Empty-state view: each constructor inflates community_null_layout into this LinearLayout and
 * keeps its image and text views in fields.
 */
package com.elnero.cloud.bbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.bbs.R;

public class CommunityNullLayout extends LinearLayout {
    private ImageView imageView;
    private TextView textView;

    public CommunityNullLayout(Context context) {
        super(context);
        initView();
    }

    public CommunityNullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommunityNullLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor, so the child views exist as soon as the view is built, whether
     * it is created in code or from XML.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_null_layout, this);
        imageView = (ImageView) findViewById(R.id.community_null_layout_iv);
        textView = (TextView) findViewById(R.id.community_null_layout_tv);
    }
}
