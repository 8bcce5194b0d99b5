/*
 * Shows a member's ticket details for one year and month, picked from two spinners, in a grid.
 * initView wires the spinners, and each accepted selection calls loadDetail with the current
 * yearStr and monthStr. The response arrives in httpListener, which refills the shared list in
 * place and then notifies the adapter. The list field and the adapter share one list instance.
 * isFirst suppresses the reload on the first accepted year selection, so month selections drive
 * the initial load.
 */
package com.elnero.cloud.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.account.adapter.MemberTicketDetailAdapter;
import com.elnero.cloud.activity.account.bean.MemberTicketDetailBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.DateUtil;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.google.gson.Gson;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberTicketDetailActivity extends BaseActivity implements View.OnClickListener {
    private String TAG=MemberTicketDetailActivity.class.getName();
    private LinearLayout close;
    private LinearLayout nullBackground;
    private Spinner year;
    private ArrayAdapter yearArrayAdapter;
    /**
     * Year label last accepted from the year spinner; it stays null until a selection passes the
     * future-year check.
     */
    private String yearStr;
    private Spinner month;
    private ArrayAdapter monthArrayAdapter;
    /**
     * Month label with its suffix character removed; it is sent unchanged as the request's month
     * parameter.
     */
    private String monthStr;
    private GridView listView;
    private MemberTicketDetailAdapter adapter;
    private List<MemberTicketDetailBean> list;
    /**
     * Cleared by the first accepted year selection, which therefore only records yearStr and does
     * not start a request.
     */
    private boolean isFirst=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_ticket_detail);
        // initView installs spinner listeners before list and adapter exist, so anything that
        // calls loadDetail must not run before the adapter is set below.
        initView();
        list=new ArrayList<>();
        adapter=new MemberTicketDetailAdapter(this,list);
        listView.setAdapter(adapter);
    }

    private void initView() {
        close=(LinearLayout) findViewById(R.id.member_ticket_detail_close);
        year=(Spinner)findViewById(R.id.member_ticket_detail_year);
        month=(Spinner) findViewById(R.id.member_ticket_detail_month);
        listView=(GridView) findViewById(R.id.member_ticket_detail_item);
        nullBackground=(LinearLayout) findViewById(R.id.null_bg);

        close.setOnClickListener(this);

        initSpinner();
    }

    private void initSpinner() {
        final String[] yearArray=getResources().getStringArray(R.array.year_number);
        yearArrayAdapter=new ArrayAdapter(this,R.layout.member_ticket_detail_spinner,yearArray);
        yearArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        year.setAdapter(yearArrayAdapter);

        // Preselects the year whose label equals DateUtil.geYear() as a string; if no label
        // matches, the spinner keeps its default first item.
        for (int i = 0; i < yearArray.length; i++) {
            if (TextUtils.equals(DateUtil.geYear(),yearArray[i])){
                year.setSelection(i);
                break;
            }
        }

        year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both sides are parsed as ints, so a non-numeric label throws
                // NumberFormatException here; a later year only shows a toast, leaving yearStr
                // unchanged and sending no request even though the spinner shows that year.
                if (Integer.parseInt(yearArray[position])>Integer.parseInt(DateUtil.geYear())){
                    ToastUtil.toastLongMessage("年份不可大于当前年份");
                }else {
                    yearStr=yearArray[position];
                    if (!isFirst){
                        loadDetail(yearStr,monthStr);
                    }else {
                        isFirst=false;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final String[] monthArray=getResources().getStringArray(R.array.month);
        monthArrayAdapter=new ArrayAdapter(this,R.layout.member_ticket_detail_spinner,monthArray);
        monthArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        month.setAdapter(monthArrayAdapter);

        for (int i = 0; i < monthArray.length; i++) {
            // The suffix is stripped before comparing, so a label like "3月" matches only when
            // geMonth() returns exactly "3".
            String str=monthArray[i].replace("月","");
            if (TextUtils.equals(DateUtil.geMonth(),str)){
                month.setSelection(i);
                break;
            }
        }

        month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every month selection reloads, including the one that follows the preselection
                // above, using whatever yearStr holds at that moment.
                monthStr=monthArray[position].replace("月","");
                loadDetail(yearStr,monthStr);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.member_ticket_detail_close:
                finish();
                break;
        }
    }

    /**
     * Sends the stored token plus the chosen year and month; the results are handled
     * asynchronously by httpListener, not returned here.
     */
    private void loadDetail(String year,String month){
        AsyncHttpConnect asyncHttpConnect=new AsyncHttpConnect();
        HttpParam httpParam=new HttpParam();
        httpParam.url= "http://203.0.113.10:9501/api/user/ships/detail";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("year",year);
        httpParam.param.add("month",month);
        httpParam.httpListener=httpListener;

        asyncHttpConnect.execute(httpParam);
    }

    private HttpListener httpListener=new HttpListener() {
        @Override
        public void onPostData(String data) {
            // An empty or null body returns early, so the grid keeps showing the previous month's
            // results.
            if (TextUtils.isEmpty(data)){
                return;
            }
            try {
                JSONObject jsonObject=new JSONObject(data);
                // Only code 200 with statusCode 1 updates the list; any other code is dropped
                // without feedback.
                if (jsonObject.getInt("code")==200){
                    JSONObject object=jsonObject.getJSONObject("result");
                    if (object.getInt("statusCode")==1){
                        JSONArray jsonArray=object.getJSONArray("data");
                        // The list is cleared in place rather than replaced, because the adapter
                        // holds this same instance; reassigning it would leave the grid bound to
                        // stale data.
                        if (list.size()>0){
                            list.clear();
                        }
                        if (jsonArray.length()>0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is turned back into a JSON string and mapped by
                                // Gson; null results are skipped.
                                MemberTicketDetailBean bean=new Gson().fromJson(jsonArray.getJSONObject(i).toString(),MemberTicketDetailBean.class);
                                if (bean!=null){
                                    list.add(bean);
                                }
                            }
                            if (list.size()!=0){
                                // Collections.sort needs MemberTicketDetailBean to be Comparable,
                                // so the display order comes from its compareTo.
                                Collections.sort(list);
                            }
                            listView.setVisibility(View.VISIBLE);
                            nullBackground.setVisibility(View.GONE);
                        }else {
                            listView.setVisibility(View.GONE);
                            nullBackground.setVisibility(View.VISIBLE);
                        }
                        // Runs after both branches, so a list emptied by the clear above is also
                        // redrawn.
                        adapter.notifyDataSetChanged();
                    }else {
                        // When statusCode is not 1, the data field is read as a message string for
                        // the toast, and the list is left untouched.
                        ToastUtil.toastLongMessage(object.getString("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String msg) {
            // Network errors are only logged; the screen keeps its current contents.
            Log.e(TAG,"onError: "+msg);
        }
    };
}
