/*
 * Shows a screen with a close button and two tabs bound to a swipeable pager, picking the starting
 * tab from an intent extra. onCreate builds the tab list, passes it with the support fragment
 * manager to the adapter, links adapter, pager and tab strip, then selects a page.
 */
package com.elnero.cloud.activity.inform;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.inform.adapter.InformFragmentAdapter;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.bean.TabLayoutBean;

import java.util.ArrayList;
import java.util.List;

public class InformActivity extends BaseActivity implements View.OnClickListener {

    private ImageView close ;
    private InformFragmentAdapter adapter ;
    private FragmentManager manager ;
    private TabLayout tabLayout ;
    private ViewPager viewPager ;
    private List<TabLayoutBean> list ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inform_activity);

        // Must run before the pager setup below, which uses the views it assigns.
        initView();

        list = new ArrayList<>() ;

        // List order sets page order: id 1 is page 0, id 2 is page 1.
        TabLayoutBean bean = new TabLayoutBean() ;
        bean.setId(1);
        bean.setTitle("验证消息");
        list.add(bean);

        bean = new TabLayoutBean() ;
        bean.setId(2);
        bean.setTitle("传连申请");
        list.add(bean);

        manager = getSupportFragmentManager() ;
        adapter = new InformFragmentAdapter(manager,list);
        viewPager.setAdapter(adapter); //viewpager与adapter关联
        // With only two pages, a limit of one keeps both loaded.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);  //viewpager与tablayout关联
        // A missing extra gives 0; only type 6 opens page 1, any other value opens page 0.
        int type = getIntent().getIntExtra("type",0);
        if(type == 6){
            viewPager.setCurrentItem(1);
        }else{
            viewPager.setCurrentItem(0);  //设置默认fragment显示为第一个
        }

    }

    private void initView(){
        close = (ImageView) findViewById(R.id.close_inform) ;
        tabLayout = (TabLayout) findViewById(R.id.inform_tab_layout) ;
        viewPager = (ViewPager) findViewById(R.id.inform_view_pager) ;
        close.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the close image has this listener registered.
        switch (v.getId()){
            case R.id.close_inform:
                finish();
                break;
        }
    }
}
