/*
 * Wraps a ListView in a SmartRefreshLayout and fades between it and an empty-state background
 * depending on whether the adapter has items. Pull-to-refresh stays off and load-more starts
 * disabled until startUsing; the caller supplies the load-more listener, ends each load with
 * finishLoadMore, and calls setNoMoreData or disableLoadMore to stop paging.
 */
package com.elnero.commonality.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnero.commonality.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class CommonalityPullLayout extends LinearLayout{
  private ListView listView;
  private LinearLayout nullBackground;
  private SmartRefreshLayout smartRefreshLayout;

  public CommonalityPullLayout(Context context) {
    super(context);
    initView();
  }

	public CommonalityPullLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

  public CommonalityPullLayout(Context context, AttributeSet attrs, int defStyleAttr) {
  	super(context, attrs, defStyleAttr);
  	initView();
  }

  private void initView() {
  	LayoutInflater.from(getContext()).inflate(R.layout.commonality_pull_list_view,this);
	  smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.community_pull_list_smart);
    listView = (ListView) findViewById(R.id.community_pull_list_item);
    nullBackground = (LinearLayout) findViewById(R.id.null_bg);
    smartRefreshLayout.setEnableAutoLoadMore(true);
    smartRefreshLayout.setEnableRefresh(false);
    smartRefreshLayout.setEnableLoadMore( false);
    // The list starts transparent, so the first isNull(true) fades it in from 0.
    smartRefreshLayout.setAlpha(0f);
  }

  public void setNoMoreData(){
     // Each call also inflates and adds another footer view to the list.
     smartRefreshLayout.finishLoadMoreWithNoMoreData();
     smartRefreshLayout.setEnableLoadMore(false);
	  View view = LayoutInflater.from(getContext()).inflate(R.layout.commonality_pull_list_not_more, null);
    listView.addFooterView(view);
  }

  public void setMoreListener(OnLoadMoreListener mOreListener) {
	  smartRefreshLayout.setOnLoadMoreListener(mOreListener);
  }

  public void startUsing() {
  	smartRefreshLayout.setEnableLoadMore(true);
  }

  public void disableLoadMore() {
  	smartRefreshLayout.finishLoadMore(false);
	  smartRefreshLayout.setEnableLoadMore(false);
  }

  public void finishLoadMore(boolean b) {
  	smartRefreshLayout.finishLoadMore(b);
  }

  public void setDataSource(BaseAdapter baseAdapter) {
    // The item count is read only here; later adapter changes do not switch the empty view unless
    // isNull is called.
    if (baseAdapter == null) return;
    listView.setAdapter(baseAdapter);
    if (baseAdapter.getCount() != 0){
    	isNull(true);
    }else {
      isNull(false);
    }
  }

  /**
   * true fades in the list and hides the background; false does the opposite. Each fade runs 500
   * ms.
   */
  public void isNull(boolean flag){
    if (!flag) {
      // A fade-out is started only for a view still VISIBLE; its end listener then sets it GONE.
      if (smartRefreshLayout.getVisibility() == View.VISIBLE) {
	      smartRefreshLayout.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            smartRefreshLayout.setVisibility(View.GONE);
          }
        });
      }
      // A fade-out still running would hide the view when replaced: end it (and its hide) first.
      nullBackground.animate().cancel();
      nullBackground.setVisibility(View.VISIBLE);
      // Clearing the listener matters because the animator keeps the last one set: otherwise the
      // hide listener from an earlier fade-out would run when this fade-in ends.
      nullBackground.animate().alpha(1f).setDuration(500).setListener(null);
    } else {
      if (nullBackground.getVisibility() == View.VISIBLE) {
        nullBackground.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            nullBackground.setVisibility(View.GONE);
          }
        });
      }
	    // Same as the background branch: cancelling first ends any fade-out, and its GONE, before
	    // the list is made visible.
	    smartRefreshLayout.animate().cancel();
	    smartRefreshLayout.setVisibility(View.VISIBLE);
	    smartRefreshLayout.animate().alpha(1f).setDuration(500).setListener(null);
    }
  }
}
