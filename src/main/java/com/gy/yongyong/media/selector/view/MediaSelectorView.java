/*
 * Shows a three-column image grid whose data and behaviour all live in one
 * MediaSelectorAddAdapter, created once in initView. Every constructor runs initView, so the
 * adapter exists before any public method can be called. The view keeps no list or flags of its
 * own, and each public method just hands its call to the adapter.
 */
package com.gy.yongyong.media.selector.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;

import com.gy.yongyong.media.selector.adapter.GridSpacingDecoration;
import com.gy.yongyong.media.selector.adapter.MediaSelectorAddAdapter;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.gy.yongyong.media.selector.tool.ScreenUtil;

import java.util.List;

public class MediaSelectorView extends RecyclerView {

    private MediaSelectorAddAdapter adapter;

    public MediaSelectorView(Context context) {
        super(context);
        initView();
    }

    public MediaSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MediaSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setHasFixedSize(true);                                                                                                       //如果你能确定Adapter不会改变RecyclerView的大小，那么recyclerview就可以设置setHasFixedSize(true)，这样的话RecyclerView就不需要重新检查自身大小了。
        // The span count 3 here must match the three columns of the GridLayoutManager set next, or
        // the spacing is worked out for the wrong column. The 2dp gap is turned into pixels for
        // the current screen density.
        addItemDecoration(new GridSpacingDecoration(3, ScreenUtil.dip2px(getContext(), 2.0F), false));                           //图像间隔
        setLayoutManager(new GridLayoutManager(getContext(), 3));
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);                                               //处理时闪烁
        adapter = new MediaSelectorAddAdapter(getContext());                                                                         //设置Adapter
        setAdapter(adapter);
    }

    /**
     * Returns whatever list the adapter currently holds; this view stores no copy of its own.
     */
    public List<MediaEntity> getList() {
        return adapter.getList();
    }

    public void disableAdd() {
        adapter.setAdd(false);
    }

    public void disableRemove() {
        adapter.disableRemove();
    }

    /**
     * The count comes from the adapter's listSize rather than from getList, so the two are only as
     * consistent as the adapter keeps them.
     */
    public int getSize() {
        return adapter.listSize();
    }

    public void setList(List<MediaEntity> list) {
        adapter.setList(list);
    }

    /**
     * The callback is stored on the adapter, which decides when to invoke it.
     */
    public void setCallBack(MediaSelectorAddAdapter.MediaSelectorAdapterCallBack callBack) {
        adapter.setAdapterCallBack(callBack);
    }
}
