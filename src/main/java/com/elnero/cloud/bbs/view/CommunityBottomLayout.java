/*
 * Footer row inflated from its own layout. It shows an entity's read count and lets the caller
 * attach a click handler to the share icon.
 */
package com.elnero.cloud.bbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.bbs.R;
import com.elnero.cloud.bbs.entity.CommunityEntity;

public class CommunityBottomLayout extends LinearLayout {

    private TextView textView;
    private ImageView commentView;
    private ImageView shareView;

    public CommunityBottomLayout(Context context) {
        super(context);
        initView();
    }

    public CommunityBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommunityBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called from every constructor, so the three child views exist before either setter runs.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_bottom_layout,this);
        textView=findViewById(R.id.community_bottom_layout_tv);
        commentView=findViewById(R.id.community_bottom_layout_comment);
        shareView=findViewById(R.id.community_bottom_layout_share);

    }

    public void setDataSource(CommunityEntity dataSource) {
        // A null entity returns early and leaves the previous text in place.
        if (dataSource==null)return;
        // Prefixes the count with the 浏览 label; a read count of 12 shows as 浏览 12.
        textView.setText("浏览 "+dataSource.getReadCount());
    }

    public void setShareListener(View.OnClickListener listener){
        shareView.setOnClickListener(listener);
    }
}
