/*
 * Wraps the list view in a load-more container with an empty-state placeholder and switches
 * between the list and the placeholder. Inflation wires two paths: the container's load-more
 * events go to the list view's loaderMore, and the list view's request results come back into
 * onCall. onCall finishes or disables load-more and, through isNull, cross-fades between list and
 * placeholder. The type set here goes to both child views, and destroy drops the container and
 * placeholder references, after which isNull does nothing.
 */
package com.elnero.cloud.multimedia.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elnero.cloud.multimedia.R;
import com.elnero.cloud.multimedia.holder.view.MultimediaNullLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class MultimediaLayout extends LinearLayout implements OnLoadMoreListener, MultimediaView.OnMultimediaViewRequestCallBack {

    private SmartRefreshLayout smartRefreshLayout;

    private MultimediaNullLayout nullLayout;

    private MultimediaView multimediaView;

    public MultimediaLayout(Context context) {
        super(context);
        initView();
    }

    public MultimediaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MultimediaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The inflated layout must contain all three ids. The list starts fully transparent, so it
     * stays unseen until isNull(true) fades it in.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.multimedia_layout, this);
        smartRefreshLayout = findViewById(R.id.multimedia_layout_smart);
        nullLayout = findViewById(R.id.multimedia_layout_null);
        multimediaView = findViewById(R.id.multimedia_layout_mlt);
        smartRefreshLayout.setEnableRefresh(false);
        // Load-more is turned on only later, when onCall receives result code 100.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnLoadMoreListener(this);
        multimediaView.setRequestCallBack(this);
        multimediaView.setAlpha(0);

    }

    /**
     * 类型：多媒体类型 1"文学" 2"图片" 3"音乐" 4"视频"
     * @param type
     */
    public void setMultimediaType(int type) {
        if(multimediaView!=null){
            multimediaView.setMultimediaType(type);
        }
        if(nullLayout!=null){
            nullLayout.setMultimediaType(type);
        }
    }

    public void setOnItemClick(MultimediaView.OnMultimediaOnClickCallBack click){
        multimediaView.setOnClickCallBack(click);
    }

    public void refresh() {
        multimediaView.refresh();
    }

    /**
     * Only the list view is destroyed; the other two references are nulled, so isNull returns
     * early from then on.
     */
    public void destroy() {
        smartRefreshLayout = null;
        nullLayout = null;
        multimediaView.destroy();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        multimediaView.loaderMore();
    }

    /**
     * Code 100 shows the list and re-enables load-more. Codes 101 and 102 finish with no more
     * data, disable load-more and show the placeholder when size is 0; 102 also first marks the
     * pending load as failed. Code 103 only finishes with no more data, and any other code is
     * ignored.
     */
    @Override
    public void onCall(int code, int size) {
        switch (code) {
            case 100:
                isNull(true);
                smartRefreshLayout.finishLoadMore();
                smartRefreshLayout.setEnableLoadMore(true);
                break;
            case 101:
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
                smartRefreshLayout.setEnableLoadMore(false);
                if (size == 0)
                    isNull(false);
                break;
            case 102:
                smartRefreshLayout.finishLoadMore(false);
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
                smartRefreshLayout.setEnableLoadMore(false);
                if (size == 0)
                    isNull(false);
                break;
            case 103:
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
                break;
        }
    }

    /**
     * flag true shows the list and hides the placeholder, false does the reverse; each side fades
     * over 500 ms, and the outgoing view is set GONE only once its fade ends.
     */
    public void isNull(boolean flag) {
        if (nullLayout == null || multimediaView == null)
            return;
        if (!flag) {

            if (multimediaView.getVisibility() == View.VISIBLE) {
                multimediaView.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        multimediaView.setVisibility(View.GONE);
                    }
                });
            }
            nullLayout.setVisibility(View.VISIBLE);
            // A view's property animator keeps its last listener, so clearing it stops an end
            // action left by an earlier fade-out from setting this view GONE right after it fades
            // in.
            nullLayout.animate().alpha(1.0f).setDuration(500).setListener(null);

        } else {
            if (nullLayout.getVisibility() == View.VISIBLE) {
                nullLayout.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Re-checked because destroy may null the field before the fade ends.
                        if (nullLayout != null)
                            nullLayout.setVisibility(View.GONE);
                    }
                });

            }
            multimediaView.setVisibility(View.VISIBLE);
            multimediaView.animate().alpha(1.0f).setDuration(500).setListener(null);
        }
    }
}
