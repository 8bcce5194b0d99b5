/*
 * Hosts a two-page pager for adding contacts: page 0 holds a FriendPerson fragment and page 1 a
 * FriendGroup fragment, both served by a FragmentPagerAdapter. Tapping either tab header moves the
 * pager. Each page change then recolors the tab texts and shows only the selected tab's indicator
 * view. The close icon finishes the activity.
 */
package com.elnero.cloud.activity.friend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.friend.fragment.FriendGroup;
import com.elnero.cloud.activity.friend.fragment.FriendPerson;
import com.elnero.cloud.base.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FriendAddActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView close;

    // 添加人 添加群组
    private RelativeLayout person_r, // 添加人
            group_r; // 添加群组

    /**
     * Tab labels; the selected tab uses the theme color and the other uses black.
     */
    private TextView person_text, // 人 文字
            group_text; // 群组 文字

    /**
     * Indicator views under each tab; only the selected tab's indicator is VISIBLE, the other is
     * GONE.
     */
    private View person_view, // 人 选择样式
            group_view; // 组 选择样式

    // 添加人 添加群组 fragment
    private Fragment person_f, // 人 fragement
            group_f; // 组 fragement

    private ViewPager viewPager;
    /**
     * Page order matters: index 0 must be the person fragment and index 1 the group fragment,
     * because onClick and onPageSelected use those fixed positions.
     */
    private List<Fragment> list;

    private FragmentManager fragmentManager;

    private FragmentPagerAdapter fragmentPagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_add);

        fragmentManager = getSupportFragmentManager();
        // The views must be bound before the adapter and the highlight code below touch viewPager,
        // person_text and person_view.
        initView();

        list = new ArrayList<>();

        person_f = new FriendPerson();
        group_f = new FriendGroup();

        list.add(person_f);
        list.add(group_f);

        fragmentPagerAdapter = new FragmentPagerAdapter(fragmentManager, list);

        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.setCurrentItem(0);

        // The page listener is only attached further down, so the first tab's highlight is set
        // here by hand for the starting page 0.
        person_text.setTextColor(getResources().getColor(R.color.theme));
        person_view.setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swaps both tabs' color and indicator in one step, so exactly one tab looks
                // selected; positions other than 0 and 1 change nothing.
                if (position == 0) {
                    person_text.setTextColor(getResources().getColor(R.color.theme));
                    person_view.setVisibility(View.VISIBLE);

                    group_text.setTextColor(getResources().getColor(R.color.black));
                    group_view.setVisibility(View.GONE);
                } else if (position == 1) {
                    person_text.setTextColor(getResources().getColor(R.color.black));
                    person_view.setVisibility(View.GONE);

                    group_text.setTextColor(getResources().getColor(R.color.theme));
                    group_view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initView() {
        close = (ImageView) findViewById(R.id.close_add_friend);

        person_r = (RelativeLayout) findViewById(R.id.friend_add_person);
        group_r = (RelativeLayout) findViewById(R.id.friend_add_group);

        person_text = (TextView) findViewById(R.id.friend_add_person_text);
        group_text = (TextView) findViewById(R.id.friend_add_group_text);

        person_view = findViewById(R.id.friend_add_person_view);
        group_view = findViewById(R.id.friend_add_group_view);

        viewPager = (ViewPager) findViewById(R.id.friend_add_viewpager);

        // All three clickable views share this activity's onClick, which branches on the view id.
        close.setOnClickListener(this);
        person_r.setOnClickListener(this);
        group_r.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_add_friend:
                // 关闭
                finish();
                break;
            case R.id.friend_add_person:
                // Changing the page also fires onPageSelected, which updates the tab styling, so
                // the click handlers only move the pager.
                viewPager.setCurrentItem(0);
                break;
            case R.id.friend_add_group:
                viewPager.setCurrentItem(1);
                break;
        }
    }
}
