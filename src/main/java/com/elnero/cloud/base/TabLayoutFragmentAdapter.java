/*
 * Supplies the fragments and tab titles for a ViewPager paired with a TabLayout, one page per
 * TabLayoutBean. getItem chooses the fragment class from the bean's id and passes that id as the
 * "type" argument. FragmentStatePagerAdapter calls getItem only when a page has no saved fragment,
 * and it may destroy pages that are off screen and recreate them later. Titles are cut to a fixed
 * length for the tabs.
 */
package com.elnero.cloud.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elnero.cloud.bean.TabLayoutBean;
import com.elnero.cloud.fragment.home.ChatFragment;
import com.elnero.cloud.fragment.home.FriendFragment;
import com.elnero.cloud.fragment.home.GroupFragment;

import java.util.List;

/**
 * 类名: TabLayoutFragmentAdapter<br/>
 * 功能描述: TabLayout配合ViewPager的Adapter<br/>
 */
public class TabLayoutFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * The tab order and count; a null list is allowed by getCount and gives zero pages.
     */
    private List<TabLayoutBean> list;
    private FragmentManager manager;


    public TabLayoutFragmentAdapter(FragmentManager fm, List<TabLayoutBean> list) {
        super(fm);
        this.manager = fm;
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        TabLayoutBean bean = list.get(position);
        // Ids 1, 2 and 3 map to the chat, friend and group fragments; each gets a fresh Bundle
        // holding its id under "type".
        switch (bean.getId()) {
            case 1:
                fragment = new ChatFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", bean.getId());
                fragment.setArguments(bundle1);
                break;
            case 2:
                fragment = new FriendFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type", bean.getId());
                fragment.setArguments(bundle2);
                break;
            case 3:
                fragment = new GroupFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putInt("type", bean.getId());
                fragment.setArguments(bundle3);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list means no pages, so the pager shows nothing rather than calling size on null.
        return list != null ? list.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TabLayoutBean bean = list.get(position);
        String title = bean.getTitle();
        // Titles longer than 15 characters keep their first 15 and gain "...", e.g. a 20-character
        // title becomes 18 characters. The title must be non-null, because length is called on it.
        if (title.length() > 15) {
            title = title.substring(0, 15) + "...";
        }
        return title;
    }


}
