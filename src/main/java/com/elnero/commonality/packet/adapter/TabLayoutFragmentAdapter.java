/*
 * Feeds a ViewPager one RedPacketRecordFragment per title, taking the page count and the tab
 * labels from the same titles list. Each page learns its record type only from the "type"
 * argument.
 */
package com.elnero.commonality.packet.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elnero.commonality.packet.RedPacketRecordFragment;

import java.util.List;

/** The red packet record tabs: one record page per title, type 1 received, 2 sent. */
public class TabLayoutFragmentAdapter extends FragmentPagerAdapter {
    private final List<String> titles;

    public TabLayoutFragmentAdapter(FragmentManager fm, List<String> titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        RedPacketRecordFragment fragment = new RedPacketRecordFragment();
        Bundle args = new Bundle();
        // The type is the position plus one, so position 0 gives type 1 and position 1 gives type
        // 2; the titles must stay in that order to match their pages.
        args.putInt("type", position + 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
