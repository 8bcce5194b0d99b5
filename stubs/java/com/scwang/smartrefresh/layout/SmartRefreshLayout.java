// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): wraps one scrolling child; pulling
// down at its top refreshes, pulling up at its bottom (or, with auto load-more, scrolling to its bottom)
// loads more, each while enabled; listeners end them with finishRefresh / finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private int headerHeight, footerHeight, offset;
    private boolean enableRefresh = true, enableLoadMore, loadMoreSet, enableAutoLoadMore = true;
    private boolean refreshing, loading, noMoreData, dragging;
    private float downY;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        public void onScrollChanged() {
            if (enableAutoLoadMore && canLoad() && content.canScrollVertically(-1) && !content.canScrollVertically(1)) startLoadMore();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = footerHeight = dp(60);
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildCount() > 0 ? getChildAt(0) : null;
        // Falls back to text-only Classics views here, while the library's own defaults are a
        // BezierRadarHeader and a BallPulseFooter unless a default creator is set.
        if (header == null) setRefreshHeader(new ClassicsHeader(getContext()));
        if (footer == null) setRefreshFooter(new ClassicsFooter(getContext()));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (content == null && (header == null || child != header.getView()) && (footer == null || child != footer.getView())) content = child;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
        if (content != null) {
            measureChild(content, widthSpec, heightSpec);
            if (MeasureSpec.getMode(widthSpec) != MeasureSpec.EXACTLY) w = content.getMeasuredWidth();
            if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) h = content.getMeasuredHeight();
        }
        if (header != null) header.getView().measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        if (footer != null) footer.getView().measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        if (content != null) content.layout(0, offset, content.getMeasuredWidth(), offset + content.getMeasuredHeight());
        if (header != null) header.getView().layout(0, offset - headerHeight, w, offset);
        if (footer != null) footer.getView().layout(0, h + offset, w, h + offset + footerHeight);
    }

    private boolean canRefresh() {
        return enableRefresh && !refreshing && !loading && content != null;
    }

    private boolean canLoad() {
        return enableLoadMore && !noMoreData && !refreshing && !loading && content != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = dy > 0 ? canRefresh() && !content.canScrollVertically(-1) : canLoad() && !content.canScrollVertically(1);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - downY) / 2;
                // The offset is half the finger's travel and stops hard at twice the header or
                // footer height, while the library damps the pull as it grows.
                offset = (int) (dy > 0 ? (canRefresh() ? Math.min(dy, headerHeight * 2) : 0) : (canLoad() ? Math.max(dy, -footerHeight * 2) : 0));
                if (offset > 0) header.onState(offset >= headerHeight ? "release" : "pull");
                if (offset < 0) footer.onState(-offset >= footerHeight ? "release" : "pull");
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= headerHeight) startRefresh();
                else if (-offset >= footerHeight) startLoadMore();
                else setOffset(0);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Jumps straight to the new offset, while the library animates the header, content and footer
     * to it.
     */
    private void setOffset(int value) {
        offset = value;
        requestLayout();
    }

    private void startRefresh() {
        refreshing = true;
        header.onState("refreshing");
        setOffset(headerHeight);
        if (refreshListener != null) refreshListener.onRefresh(this);
        else finishRefresh(true);
    }

    private void startLoadMore() {
        loading = true;
        footer.onState("loading");
        setOffset(-footerHeight);
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
        else finishLoadMore(true);
    }

    /** Refreshes now if refreshing is enabled; false otherwise. */
    public boolean autoRefresh() {
        // Starts at once with the header already shown, where the library first animates the
        // header open.
        if (!canRefresh()) return false;
        startRefresh();
        return true;
    }

    /** Loads more now if loading more is enabled; false otherwise. */
    public boolean autoLoadMore() {
        if (!canLoad()) return false;
        startLoadMore();
        return true;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    /** Ends a refresh; fresh data may have more behind it again. */
    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        // Shows the end state and hides the header in the same call, with none of the library's
        // pause and rebound before it closes.
        refreshing = false;
        noMoreData = false;
        if (header != null) header.onState(success ? "done" : "failed");
        if (footer != null) footer.onState("pull");
        setOffset(0);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(boolean success) {
        // As with finishRefresh, the footer closes at once instead of after the library's pause
        // and animation.
        loading = false;
        if (footer != null) footer.onState(noMoreData ? "nomore" : success ? "done" : "failed");
        setOffset(0);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        return finishLoadMore(true);
    }

    public SmartRefreshLayout setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        if (footer != null) footer.onState(noMore ? "nomore" : "pull");
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        loadMoreSet = true;
        return this;
    }

    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Also enables loading more, unless setEnableLoadMore was called. */
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (!loadMoreSet) enableLoadMore = listener != null;
        return this;
    }

    /** In dp. */
    public SmartRefreshLayout setHeaderHeight(float dp) {
        headerHeight = dp(dp);
        requestLayout();
        return this;
    }

    /** In dp. */
    public SmartRefreshLayout setFooterHeight(float dp) {
        footerHeight = dp(dp);
        requestLayout();
        return this;
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader h) {
        if (header != null) removeView(header.getView());
        header = h;
        addView(h.getView());
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter f) {
        if (footer != null) removeView(footer.getView());
        footer = f;
        addView(f.getView());
        return this;
    }
}
