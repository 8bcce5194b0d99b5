/*
 * Home tab: builds a three-page ViewPager from TabLayoutBean entries through
 * TabLayoutFragmentAdapter and keeps the custom OneTopView header in step with it. Swipes reach
 * the header through the page-change listener, and the header is also handed the pager. The add
 * button opens the friend-add screen.
 */
package com.elnero.cloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.friend.FriendAddActivity;
import com.elnero.cloud.base.BaseFragment;
import com.elnero.cloud.base.TabLayoutFragmentAdapter;
import com.elnero.cloud.bean.TabLayoutBean;
import com.elnero.cloud.view.OneTopView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：顶部 消息 / 好友 / 群组 三个分页（ChatFragment、FriendFragment、GroupFragment），"+" 打开添加好友/群组
 */
public class OneFragment extends BaseFragment {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.one_fragment, container, false);
        final OneTopView topView = view.findViewById(R.id.one_top_view);
        ViewPager viewPager = view.findViewById(R.id.one_view_pager);

        // List order is page order: index 0 is the first page shown.
        List<TabLayoutBean> list = new ArrayList<>();
        list.add(new TabLayoutBean(1, "消息"));
        list.add(new TabLayoutBean(2, "好友"));
        list.add(new TabLayoutBean(3, "群组"));
        viewPager.setAdapter(new TabLayoutFragmentAdapter(getChildFragmentManager(), list));
        // With three pages, a limit of 2 keeps every page alive, so switching tabs does not
        // rebuild a page's fragment view.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                topView.setViewGroup(position);
            }
        });
        topView.setViewPager(viewPager);
        // onPageSelected is not fired for the page shown at start, so the header is set to the
        // first tab by hand.
        topView.setViewGroup(0);
        // "+": find people and groups
        view.findViewById(R.id.one_add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FriendAddActivity.class));
            }
        });
        return view;
    }
}
