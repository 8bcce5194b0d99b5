/*
 * Shows the signed-in member's transactions for one year and month, chosen with two spinners,
 * together with totals of income and spending. onCreate preselects the current year and month and
 * loads that month once. After that, each spinner change calls loadDetail with the shared
 * yearString and monthString. The server reply reaches httpListener, which refills the list behind
 * the adapter, sorts it and totals the positive and negative amounts. setViewShow then crossfades
 * between the list and the empty view.
 */
package com.elnero.cloud.activity.account;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.account.adapter.MemberWalletTradingRecordAdapter;
import com.elnero.cloud.activity.account.bean.MemberWalletTradingRecordBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录
 */
public class MemberWalletTradingRecordActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout close;
    private Spinner yearSpinner;
    private Spinner monthSpinner;
    private ListView listView;
    private LinearLayout nullBackground;

    private String TAG = MemberWalletTradingRecordActivity.class.getName();

    /**
     * The adapter holds this same instance, and httpListener clears and refills it in place.
     * Replacing it would leave the adapter showing the old list.
     */
    private List<MemberWalletTradingRecordBean> list;

    private MemberWalletTradingRecordAdapter adapter;

    private TextView incomeText;
    private TextView expendText;

    /**
     * Query values sent to the server. yearString is a year_number entry, and monthString is a
     * month entry with 月 removed, so 3月 becomes 3.
     */
    private String yearString;
    private String monthString;

    /**
     * True during the first two seconds after onCreate. While it is set, spinner callbacks only
     * update the strings and do not reload, because the explicit first load is already running.
     */
    private boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_wallet_trading_record);
        initView();

        list = new ArrayList<>();
        adapter = new MemberWalletTradingRecordAdapter(this, list);
        listView.setAdapter(adapter);

        String[] yearArray = getResources().getStringArray(R.array.year_number);
        String[] monthArray = getResources().getStringArray(R.array.month);

        if (TextUtils.isEmpty(yearString)) {
            // The current year, formatted as yyyy, is matched against year_number. When no entry
            // matches, the spinner keeps its default position and yearString stays null.
            String year = getYearString(0);
            for (int i = 0; i < yearArray.length; i++) {
                if (TextUtils.equals(year, yearArray[i])) {
                    yearSpinner.setSelection(i);
                    yearString = yearArray[i];
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(monthString)) {
            // The M月 format gives the month without a leading zero, so it only matches month
            // entries written the same way.
            String month = getYearString(1);
            for (int i = 0; i < monthArray.length; i++) {
                if (TextUtils.equals(month, monthArray[i])) {
                    monthSpinner.setSelection(i);
                    monthString = monthArray[i].replace("月", "");
                    break;
                }
            }
        }

        // Spinners report their selection after layout even without user input. The first flag
        // guards the reload in both listeners for that reason.
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                yearString = yearArray[position];
                if (!first)
                    loadDetail(yearString, monthString);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                monthString = monthArray[position].replace("月", "");
                if (!first)
                    loadDetail(yearString, monthString);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        // One explicit load for the preselected month. first is cleared after 2000 ms on the main
        // thread, and after that every spinner change reloads.
        if (first) {
            loadDetail(yearString, monthString);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    first = false;
                }
            }, 2000);
        }
    }

    private void initView() {
        close = findViewById(R.id.close_member_wallet_trading);
        yearSpinner = findViewById(R.id.member_wallet_trading_year);
        monthSpinner = findViewById(R.id.member_wallet_trading_month);
        listView = findViewById(R.id.member_wallet_trading_item);
        nullBackground = findViewById(R.id.member_wallet_trading_null);
        incomeText = findViewById(R.id.member_wallet_trading_income);
        expendText = findViewById(R.id.member_wallet_trading_expend);
        // Both views start transparent, so whichever view setViewShow reveals fades in from
        // nothing.
        listView.setAlpha(0);
        nullBackground.setAlpha(0);
        close.setOnClickListener(this);
    }

    /**
     * Crossfades over 500 ms between the list (show true) and the empty view. The fading view is
     * set GONE only in onAnimationEnd, so the fade stays visible. The appearing view's animator
     * listener is set to null because a ViewPropertyAnimator keeps its listener between
     * animations, and an old listener would hide the view again after it fades in.
     */
    private void setViewShow(boolean show) {
        if (show) {
            nullBackground.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    nullBackground.setVisibility(View.GONE);
                }
            });
            listView.setVisibility(View.VISIBLE);
            listView.animate().alpha(1.0f).setDuration(500).setListener(null);
        } else {
            listView.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listView.setVisibility(View.GONE);
                }
            });
            nullBackground.setVisibility(View.VISIBLE);
            nullBackground.animate().alpha(1.0f).setDuration(500).setListener(null);
        }
    }

    /**
     * flag 0 returns the current year as yyyy. Any other flag returns the month as M月. Both use
     * the device clock and the default locale.
     */
    private String getYearString(int flag) {
        SimpleDateFormat simpleDateFormat;
        if (flag == 0) {
            simpleDateFormat = new SimpleDateFormat("yyyy");
        } else {
            simpleDateFormat = new SimpleDateFormat("M月");
        }
        return simpleDateFormat.format(new Date().getTime());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_member_wallet_trading:
                finish();
                break;
        }
    }

    /**
     * Posts the token, year and month to the account endpoint. All replies go to the shared
     * httpListener, so overlapping requests are applied in whatever order they finish.
     */
    private void loadDetail(String year, String month) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/account";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("year", year);
        httpParam.param.add("month", month);
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            Log.e(TAG, "onPostData: " + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        // The list is cleared before refilling so a new month replaces the old
                        // entries instead of adding to them. Null Gson results are skipped.
                        if (list.size() != 0) {
                            list.clear();
                        }
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemObject = jsonArray.getJSONObject(i);
                            MemberWalletTradingRecordBean bean = new Gson().fromJson(itemObject.toString(), MemberWalletTradingRecordBean.class);
                            if (bean != null)
                                list.add(bean);
                        }

                        if (list.size() != 0) {
                            setViewShow(true);
                            // Sorting uses the bean's own ordering, so the bean must be
                            // comparable.
                            Collections.sort(list);
                            adapter.notifyDataSetChanged();
                            // Positive amounts add to income, and all others, zero included, add
                            // to expend. For example, +50, -12.5 and -3 give income 50.00 and
                            // expend -15.50, which is shown as 15.50 once the minus sign is
                            // removed.
                            double income = 0;
                            double expend = 0;
                            for (MemberWalletTradingRecordBean b : list) {
                                if (b.getMoney() > 0) {
                                    income += b.getMoney();
                                } else {
                                    expend += b.getMoney();
                                }
                            }
                            DecimalFormat decimalFormat = new DecimalFormat("0.00");
                            incomeText.setText("￥ " + decimalFormat.format(income));
                            expendText.setText("￥ " + decimalFormat.format(expend).replace("-", ""));
                        } else {
                            incomeText.setText("￥ 0.00");
                            expendText.setText("￥ 0.00");
                            setViewShow(false);
                        }
                    } else {
                        // A statusCode other than 1 shows zero totals and the empty view. A code
                        // other than 200 leaves the screen unchanged.
                        incomeText.setText("￥ 0.00");
                        expendText.setText("￥ 0.00");
                        setViewShow(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The adapter is notified because a JSON error can occur after the list was
                // already cleared or partly filled.
                adapter.notifyDataSetChanged();
                setViewShow(false);
            }
        }

        @Override
        public void onError(String msg) {
            // A network error shows the empty view but leaves the totals and the list contents as
            // they were.
            setViewShow(false);
        }
    };
}
