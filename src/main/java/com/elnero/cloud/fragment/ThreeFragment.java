/*
 * Community tab: a TabLayout over a two-page ViewPager whose anonymous adapter supplies the pages
 * and their titles from TITLES, plus a button that opens the message screen. The adapter here is
 * the support library FragmentPagerAdapter, not the same-named class in the base package.
 */
package com.elnero.cloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.message.MessageActivity;
import com.elnero.cloud.base.BaseFragment;
import com.elnero.cloud.fragment.three.HotFragment;
import com.elnero.cloud.fragment.three.RecommendFragment;

/**
 * 社区：热门、推荐两个分页
 */
public class ThreeFragment extends BaseFragment {

    /**
     * Its length sets the page count and each entry sets a tab label, so adding a title also needs
     * a matching page in getItem.
     */
    private static final String[] TITLES = {"热门", "推荐"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.three_fragment, container, false);
        TabLayout tabLayout = view.findViewById(R.id.three_tab_layout);
        ViewPager viewPager = view.findViewById(R.id.three_view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when the child manager does not already
                // hold the fragment for a position, so each page is created once while it stays
                // there. Any position other than 0 gives RecommendFragment.
                return position == 0 ? new HotFragment() : new RecommendFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        // Builds the tabs from getPageTitle and keeps the selected tab and the pager position in
        // step.
        tabLayout.setupWithViewPager(viewPager);
        // 社区消息：别人对我的动态的评论和点赞
        view.findViewById(R.id.three_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MessageActivity.class));
            }
        });
        return view;
    }
}
