/*
 * Compound row that inflates its own layout into itself, with a left text group and a right group
 * of text and image. It fills the left text with an entity's name.
 */
package com.elnero.cloud.bbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.bbs.R;
import com.elnero.cloud.bbs.entity.CommunityEntity;

public class CommunityAdvertisingTopLayout extends LinearLayout {


    private LinearLayout leftGroup;
    private TextView leftTv;
    private LinearLayout rightGroup;
    private TextView rightGroupTv;
    private ImageView rightGroupIv;

    public CommunityAdvertisingTopLayout(Context context) {
        super(context);
        initView();
    }

    public CommunityAdvertisingTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommunityAdvertisingTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Every constructor calls this, so the child views are found before setDataSource can run.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_advertising_top_layout, this);
        leftGroup = findViewById(R.id.community_advertising_top_layout_left_group);
        leftTv = findViewById(R.id.community_advertising_top_layout_left_group_tv);

        rightGroup = findViewById(R.id.community_advertising_top_layout_right_group);
        rightGroupTv = findViewById(R.id.community_advertising_top_layout_right_group_tv);
        rightGroupIv = findViewById(R.id.community_advertising_top_layout_right_group_iv);

    }

    /**
     * dataSource must be non-null. Only the left text is set here, and the right group is left as
     * inflated.
     */
    public void setDataSource(CommunityEntity dataSource) {
        leftTv.setText(dataSource.getName());
    }
}
