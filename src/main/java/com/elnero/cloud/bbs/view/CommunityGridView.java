/*
 * GridView of string items capped at maxNum cells. It expands to full height when its height is
 * wrap_content, and it builds a fresh CommunityGridAdapter on each setDataSource call.
 */
package com.elnero.cloud.bbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.elnero.cloud.bbs.adapter.CommunityGridAdapter;
import com.elnero.cloud.bbs.model.CommunityGridOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CommunityGridView extends GridView {

    private CommunityGridAdapter mAdapter;

    private int maxNum = 3; //可以更改

    public CommunityGridView(Context context) {
        super(context);
    }

    public CommunityGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a wrap_content height, the spec becomes AT_MOST with a very large size, so every
        // row is measured instead of the grid scrolling. The shift keeps the size out of the two
        // MeasureSpec mode bits.
        if(getLayoutParams().height  == LayoutParams.WRAP_CONTENT){
            heightMeasureSpec=MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * grid 最大数量
     */
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    /**
     * Each call replaces the adapter, so setAdapterItemClick must come after it; a listener set
     * earlier stays on the discarded adapter. With maxNum 3 and five items, only the first three
     * are passed, and the adapter gets setNum(3) and setMaxNum(true).
     */
    public void setDataSource(List<String> dataSource) {
        if (dataSource == null) return;
        mAdapter = new CommunityGridAdapter(getContext());
        setAdapter(mAdapter);
        if (dataSource.size() > maxNum){
            mAdapter.setNum(maxNum);
            mAdapter.setMaxNum(true);
            List<String> data = new ArrayList<>();
            for (int i = 0; i<dataSource.size()&&i<maxNum;i++){
                data.add(dataSource.get(i));
            }
            mAdapter.setDataSource(data);
        }
        else mAdapter.setDataSource(dataSource);
    }

    public void setAdapterItemClick(CommunityGridOnItemClickListener onItemClick){
        if (mAdapter != null) mAdapter.setListener(onItemClick);
    }
}
