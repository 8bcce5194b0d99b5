/*
 * Wraps a CommunityRecyclerView in a SmartRefreshLayout and cross-fades between the list and an
 * empty layout as load results arrive. A load starts from refresh(), from the library's pull or
 * load-more gestures, or from the scroll listener reaching the last item. Each start sets the
 * isRefresh field and isLoading, then asks the recycler view to load. Results come back through
 * the CommunityRequestListener methods, which clear isLoading, close the header or footer
 * animation that the isRefresh field selects, and set which gestures are allowed. Pull-to-refresh
 * is enabled only after a result arrives, and only for the types the no-argument isRefresh()
 * accepts.
 */
package com.elnero.cloud.bbs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elnero.cloud.bbs.model.CommunityRecyclerAdapterListener;
import com.elnero.cloud.bbs.model.CommunityRequestListener;
import com.elnero.cloud.bbs.view.CommunityNullLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Package         com.elnero.cloud.bbs
 * Description     广场布局类
 */
public class CommunityLayout extends LinearLayout implements CommunityRequestListener, OnRefreshListener, OnLoadMoreListener {

    private SmartRefreshLayout smartRefreshLayout;
    private CommunityRecyclerView recyclerView;
    private CommunityNullLayout nullLayout;

    //默认刷新方式
    private boolean isRefresh = false;
    //是否正在加载
    private boolean isLoading = false;
    //广场类型(101:邻域，102:热门，103:推荐)
    private int communityType;

    /**
     * Built from code there are no attributes, so communityType stays 0 and initView does not pass
     * a type to the recycler view.
     */
    public CommunityLayout(Context context) {
        super(context);
        initView();
    }

    public CommunityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before initView, because initView forwards communityType to the
        // recycler view only when it is non-zero.
        getStyleable(attrs);
        initView();
    }

    public CommunityLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getStyleable(attrs);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's children to this view, so the
        // findViewById calls below find them here.
        LayoutInflater.from(getContext()).inflate(R.layout.community_layout, this);

        smartRefreshLayout = findViewById(R.id.community_layout_srl);
        recyclerView = findViewById(R.id.community_layout_recycler);
        nullLayout = findViewById(R.id.community_layout_null);

        // Both views start transparent and only the empty layout fades in over 500 ms, so the
        // empty state shows until a callback with data reveals the list.
        nullLayout.setAlpha(0.0f);
        recyclerView.setAlpha(0.0f);
        nullLayout.setVisibility(View.VISIBLE);
        nullLayout.animate().alpha(1.0f).setDuration(500).setListener(null);

        //初始化 设置监听
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setEnableAutoLoadMore(true);

        recyclerView.setRequestListener(this);
        // Besides the library's own load-more, this starts a page load when scrolling stops with
        // the last adapter item visible. With 10 items, the last visible position 9 equals 10 - 1
        // and triggers it. On an empty list both sides are -1, so the visibleItemCount > 0 check
        // stops that case. The isLoading check skips the trigger while a request is in flight.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();

                int totalItemCount = recyclerView.getAdapter().getItemCount();//条目总数
                int lastVisibleItemPosition = lm.findLastVisibleItemPosition();//最后一个可以看到的条目
                int visibleItemCount = recyclerView.getChildCount();//显示条目

                //如果滑到最后一条则继续加载更多
                if (!isLoading && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == totalItemCount - 1 && visibleItemCount > 0) {
                    onLoadMore(smartRefreshLayout);
                }
            }
        });

        // Both gestures stay off until the first callback. onSuccess then enables load-more and
        // sets refresh by type; onError and onEmpty set refresh only.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setHeaderHeight(50f);
        smartRefreshLayout.setFooterHeight(50f);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));

        // communityType is 0 only in the code-only constructor, because getStyleable falls back to
        // COMMUNITY_XQ when the attribute is absent.
        if (communityType != 0) {
            recyclerView.setCommunityType(communityType);
        }
    }

    private void getStyleable(AttributeSet attributeSet) {

        // The TypedArray must be recycled after use, and the finally block does so even if reading
        // the value throws.
        TypedArray array = getContext().obtainStyledAttributes(attributeSet, R.styleable.CommunityLayout, 0, 0);

        try {
            communityType = array.getInt(R.styleable.CommunityLayout_communityType, CommunityParameter.COMMUNITY_XQ);
        } finally {
            array.recycle();
        }
    }

    /**
     * @description 主动刷新方法
     */
    public void refresh() {
        // Unlike onRefresh, this does not check the type with isRefresh(), so it reloads any type,
        // and it passes true so the load counts as a refresh.
        isRefresh = true;
        isLoading = true;
        recyclerView.loadCommunity(isRefresh);
    }

    public void setOnItemClickListener(CommunityRecyclerAdapterListener listener) {
        //列表点击事件
        recyclerView.setAdapterListener(listener);
    }

    /**
     * @description 资源释放方法
     */
    public void destroy() {
        //释放资源
        recyclerView.destroy();
    }

    /**
     * @return 可刷新标志
     */
    private boolean isRefresh() {
        //邻域、热门、推荐可刷新
        return communityType == CommunityParameter.COMMUNITY_XQ
                || communityType == CommunityParameter.COMMUNITY_SQ_HOT
                || communityType == CommunityParameter.COMMUNITY_SQ_RECOMMEND;
    }

    /**
     * @description 是否有数据
     * @param flag 状态标志 true：有数据 false：无数据
     */
    private void isNull(boolean flag) {
        // With flag false, the list fades to 0 and is set GONE only when the 500 ms fade ends,
        // while the empty layout is made visible first and then faded in; flag true mirrors this.
        // setListener(null) on the view fading in removes any hide-on-end listener left from an
        // earlier opposite fade, which would otherwise set that view GONE after it had been shown.
        if (!flag) {
            recyclerView.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            recyclerView.setVisibility(View.GONE);
                        }
                    });
            nullLayout.setVisibility(View.VISIBLE);
            nullLayout.animate().alpha(1.0f).setDuration(500).setListener(null);
        } else {
            nullLayout.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            nullLayout.setVisibility(View.GONE);
                        }
                    });
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.animate().alpha(1.0f).setDuration(500).setListener(null);
        }
    }

    @Override
    public void onSuccess(int size) {
        // A successful load with size 0 leaves the current layout as it is; only size > 0 reveals
        // the list.
        isLoading = false;
        //加载成功
        if (size > 0) {
            isNull(true);
        }

        // The isRefresh field records which kind of load is in flight, so a refresh that follows a
        // load-more closes the header, not the footer.
        if (isRefresh) {
            //刷新完成
            smartRefreshLayout.finishRefresh(true);
        } else {
            //加载完成
            smartRefreshLayout.finishLoadMore(true);
        }

        //设置是否可刷新
        smartRefreshLayout.setEnableRefresh(isRefresh());

        //允许加载更多
        smartRefreshLayout.setEnableLoadMore(true);
    }

    /**
     * Cached items reveal the list before any network result. A cache with no items changes
     * nothing, and isLoading is left as is.
     */
    @Override
    public void onCache(int size) {
        //缓存加载成功
        // 有缓存，设置通栏布局
        if (size > 0) {
            isNull(true);
        }
    }

    /**
     * Shows the footer's no-more-data state without checking isRefresh.
     */
    @Override
    public void onDisabled() {
        //关闭了加载
        isLoading = false;
        smartRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    /**
     * Only size 0 switches to the empty layout, so a failed page keeps any items already shown.
     * Load-more is not re-enabled here, unlike in onSuccess.
     */
    @Override
    public void onError(int size) {
        isLoading = false;
        //无数据时显示空布局
        if (size == 0) {
            isNull(false);
        }

        if (isRefresh) {
            smartRefreshLayout.finishRefresh(false);
        } else {
            smartRefreshLayout.finishLoadMore(false);
        }
        //设置是否可刷新
        smartRefreshLayout.setEnableRefresh(isRefresh());
    }

    /**
     * A load-more that returns nothing ends with the no-more-data footer, while a refresh ends as
     * a failed refresh.
     */
    @Override
    public void onEmpty(int size) {
        //从缓存到无数据设置通栏布局
        isLoading = false;
        if (size == 0) {
            isNull(false);
        }
        if (isRefresh) {
            smartRefreshLayout.finishRefresh(false);
        } else {
            smartRefreshLayout.finishLoadMoreWithNoMoreData();
        }
        smartRefreshLayout.setEnableRefresh(isRefresh());
    }

    /**
     * Called by the refresh library and by the scroll listener. Setting the isRefresh field to
     * false makes the later callback close the footer.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        isRefresh = false;
        isLoading = true;
        recyclerView.loadCommunity(isRefresh);
    }


    /**
     * A pull on a type outside isRefresh() starts no load and sets no flags.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        //仅可刷新的类型才刷新
        if (isRefresh()) {
            isRefresh = true;
            isLoading = true;
            recyclerView.loadCommunity(isRefresh);
        }
    }
}
