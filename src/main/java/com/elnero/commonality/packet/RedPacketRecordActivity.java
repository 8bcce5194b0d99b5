/*
 * Shows red-packet records in two tabs, received and sent, with a year spinner that reports the
 * chosen year to listeners. onCreate builds the tabs through TabLayoutFragmentAdapter on a
 * ViewPager that is linked to the TabLayout. It then fills the spinner with the years from 2019 to
 * the current one and preselects the current year. Each spinner selection is passed to both static
 * listeners, recordListener and sendListener, when they are set.
 */
package com.elnero.commonality.packet;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.elnero.commonality.R;
import com.elnero.commonality.bar.StatusBarUtil;
import com.elnero.commonality.base.BaseActivity;
import com.elnero.commonality.packet.adapter.TabLayoutFragmentAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RedPacketRecordActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = RedPacketRecordActivity.class.getName();

    private TabLayout tableLayout;
    private ViewPager viewPager;
    private ImageView close;
    private Spinner spinner;

    private FragmentManager manager;
    private List<String> list;

    private TabLayoutFragmentAdapter adapter;

    private String year;

    /**
     * Both are static, so one listener of each kind is shared by all instances; a null listener is
     * skipped when a year is selected.
     */
    public static onRedPacketRecordListener recordListener;
    public static onRedPacketRecordListener sendListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_packet_record);
        StatusBarUtil.setRootViewFitsSystemWindows(this,true);
        StatusBarUtil.setStatusBarColor(this,R.color.red_package);

        initView();

        manager = getSupportFragmentManager();
        list = new ArrayList<>();
        // The order of these titles sets the tab order, and the adapter receives the same list.
        list.add("收到");
        list.add("发出");

        adapter = new TabLayoutFragmentAdapter(manager,list);
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both pages alive while the other one is showing.
        viewPager.setOffscreenPageLimit(2);

        // Linking the TabLayout takes the tab titles from the adapter, so it must come after
        // setAdapter.
        tableLayout.setupWithViewPager(viewPager);

        // 动态获取年份
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        // The current year is read from the device clock as four digits, e.g. "2024".
        year = simpleDateFormat.format(new Date().getTime());

        // 2019 up to the current year (a fixed list would leave the current year out once it passed its end)
        final String[] curs = new String[Integer.parseInt(year) - 2018];
        // Worked example: a current year of 2024 gives an array length of 6 and entries "2019"
        // through "2024".
        for (int i = 0; i < curs.length; i++) curs[i] = String.valueOf(2019 + i);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, R.layout.red_packet_spinner , curs);
        adapter.setDropDownViewResource(R.layout.red_packet_spinner_background);

        spinner.setAdapter(adapter);

        // Finds the current year's index so the spinner opens on it; with 2024 that is index 5,
        // the last entry.
        for (int i = 0; i < curs.length; i++) {
            if(TextUtils.equals(year , curs[i])){
                spinner.setSelection(i);
            }
        }


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes curs directly because the spinner's adapter was built from that
                // same array.
                String s = curs[position];
                if(recordListener != null){
                    recordListener.onCall(s);
                }
                if(sendListener != null){
                    sendListener.onCall(s);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     *
     * @return true 早于当前年份
     */
    private boolean isBeforeCurrentYear(String year){
        // An empty or null year gives false; otherwise the years are compared as integers, e.g.
        // "2019" against 2024 gives true and the current year itself gives false. Non-numeric text
        // throws NumberFormatException.
        if(TextUtils.isEmpty(year)) return false; boolean isBefore = false;
        // 动态获取年份
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        String nowDate = simpleDateFormat.format(new Date().getTime());
        if(Integer.parseInt(nowDate) > Integer.parseInt(year)) {
            isBefore = true;
        }
        return isBefore;
    }


    @Override
    public void initView() {
        close = findViewById(R.id.close_red_packet_record);
        tableLayout = findViewById(R.id.red_packet_tablayout);
        viewPager = findViewById(R.id.red_packet_view_pager);
        spinner = findViewById(R.id.red_packet_record_spinner);
        close.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_red_packet_record) {
            finish();
        }
    }


    public interface onRedPacketRecordListener{
        void onCall(String s);
    }


}
