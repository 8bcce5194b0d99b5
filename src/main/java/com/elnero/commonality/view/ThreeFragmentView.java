/*
 * Switches one area between three states, an empty placeholder, a network error panel with a
 * refresh control and a list, by fading views in and out. All three views start fully transparent,
 * and setViewVisibility takes a state code (0 empty, 1 error, 2 list), fades out whichever of the
 * other two is visible, hiding it when its fade ends, and fades the chosen one in over 500 ms. The
 * switch always runs on the given activity's UI thread, so callers on other threads may use it.
 * The remaining methods attach the list's adapter, scroll it, and set click handlers for the
 * refresh and seek views.
 */
package com.elnero.commonality.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnero.commonality.R;

public class ThreeFragmentView extends LinearLayout {

    private String TAG = ThreeFragmentView.class.getName();

    private LinearLayout networkError, networkRefresh, nullBackground, seekBackground;
    private RecyclerView recyclerView;

    public ThreeFragmentView(Context context) {
        super(context);
        initView();
    }

    public ThreeFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ThreeFragmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.three_fragment_view, this);
        nullBackground = (LinearLayout) findViewById(R.id.three_fragment_view_null);
        recyclerView = (RecyclerView) findViewById(R.id.three_fragment_view_recyclerView);
        networkError = (LinearLayout) findViewById(R.id.three_fragment_view_network);
        networkRefresh = (LinearLayout) findViewById(R.id.three_fragment_view_network_refresh);
        seekBackground = (LinearLayout) findViewById(R.id.three_fragment_view_seek);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // A grid with span 1 in vertical orientation lays items out as a single-column vertical
        // list.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false));
        // With nested scrolling off, the list does not pass its scrolling on to an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // Starting at alpha 0 means the first setViewVisibility call fades in whichever view it
        // picks.
        recyclerView.setAlpha(0f);
        nullBackground.setAlpha(0f);
        networkError.setAlpha(0f);
    }

    /**
     * Codes other than 0, 1 or 2 match no case and change nothing; the seek view is not part of
     * this switching.
     */
    public void setViewVisibility(Activity activity, int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 0:
                        // A view that is visible fades to alpha 0 and is set GONE only when its
                        // fade ends, so it no longer takes space or touches afterward.
                        if(networkError.getVisibility()==VISIBLE){
                            networkError.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    networkError.setVisibility(GONE);
                                }
                            });
                        }
                        if(recyclerView.getVisibility()==VISIBLE){
                            recyclerView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    recyclerView.setVisibility(GONE);
                                }
                            });
                        }
                        nullBackground.setVisibility(VISIBLE);
                        // setListener(null) clears any end listener left on this view's animator
                        // by an earlier fade-out; without it, a quick switch back could still set
                        // the view GONE when this fade-in ends.
                        nullBackground.animate().alpha(1f).setDuration(500).setListener(null);
                        break;
                    case 1:
                        if(nullBackground.getVisibility()==VISIBLE){
                            nullBackground.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    nullBackground.setVisibility(GONE);
                                }
                            });
                        }
                        if(recyclerView.getVisibility()==VISIBLE){
                            recyclerView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    recyclerView.setVisibility(GONE);
                                }
                            });
                        }
                        // The error panel is made visible first, since a GONE view would not show
                        // its alpha animation.
                        networkError.setVisibility(VISIBLE);
                        networkError.animate().alpha(1f).setDuration(500).setListener(null);
                        break;
                    case 2:
                        if(nullBackground.getVisibility() ==VISIBLE){
                            nullBackground.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    nullBackground.setVisibility(GONE);
                                }
                            });
                        }
                        if(networkError.getVisibility() == VISIBLE){
                            networkError.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    networkError.setVisibility(GONE);
                                }
                            });
                        }
                        // The list is made visible before fading in, as its previous fade-out may
                        // have left it GONE.
                        recyclerView.setVisibility(VISIBLE);
                        recyclerView.animate().alpha(1f).setDuration(500).setListener(null);
                        break;
                }
            }
        });
    }

    public void setViewAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setScrollTo(int position) {
        // Jumps to the position without smooth scrolling; the list must have its layout manager,
        // set in initView.
        recyclerView.getLayoutManager().scrollToPosition(position);
    }

    public void setSeekBackground(View.OnClickListener onClickListener) {
        seekBackground.setOnClickListener(onClickListener);
    }

    public void setErrorListener(View.OnClickListener clickListener){
        // The listener goes on the refresh container inside the error panel, so it applies only
        // while that panel is shown.
        networkRefresh.setOnClickListener(clickListener);
    }

}
