/*
 * Feeds a tabbed pager from a list of TabLayoutBean: each tab's id chooses the page fragment, and
 * its title becomes the tab label, shortened when long.
 */
package com.elnero.cloud.activity.inform.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elnero.cloud.activity.inform.InformFragment;
import com.elnero.cloud.bean.TabLayoutBean;

import java.util.List;

/**
 * 消息的标签适配器
 */
public class InformFragmentAdapter extends FragmentPagerAdapter {
    private FragmentManager manager;
    private List<TabLayoutBean> list;

    public InformFragmentAdapter(FragmentManager fragmentManager, List<TabLayoutBean> list) {
        super(fragmentManager);
        manager = fragmentManager;
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        TabLayoutBean bean = list.get(position);
        switch (bean.getId()) {
            case 1:
                fragment = new InformFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", bean.getId());
                fragment.setArguments(bundle);
                break;
            case 2:
                fragment = new InformFragment();
                bundle = new Bundle();
                bundle.putInt("type", bean.getId());
                fragment.setArguments(bundle);
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Both branches yield list.size(), so this is simply the tab count.
        return list.size() == 0 ? 0 : list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TabLayoutBean bean = list.get(position);
        String name = bean.getTitle();
        // Titles over 15 characters keep the first 15 and gain three dots, e.g. a 20-character
        // title becomes 18 characters.
        if (name.length() > 15) {
            name = name.substring(0, 15) + "...";
        }
        return name;
    }
}
