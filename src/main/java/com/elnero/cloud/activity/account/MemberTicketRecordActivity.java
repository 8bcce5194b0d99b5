/*
 * Lists a member's ticket records in a RecyclerView, with the variant chosen by the "type" intent
 * extra. Types 1 and 2 call loadRecord, whose responses go to httpListener. Type 3 calls
 * loadGiveRecord, whose responses go to giveHttpListener. Both listeners append parsed beans to
 * the single list the adapter holds, then sort it. Before notifying the adapter, they switch
 * between the list and the empty-state layout. Each request is started once from onCreate, so the
 * list is filled at most once per screen.
 */
package com.elnero.cloud.activity.account;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.account.adapter.MemberTicketRecordAdapter;
import com.elnero.cloud.activity.account.bean.MemberTicketRecordBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.RecyclerViewItemDecoration;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberTicketRecordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView close;
    private TextView nullText;
    private TextView title;
    private LinearLayout nullBackground;
    private RecyclerView recyclerView;

    private MemberTicketRecordAdapter adapter;
    /**
     * The adapter keeps this same instance, so the listeners add to it rather than replace it; it
     * is never cleared, which holds only because each load runs once.
     */
    private List<MemberTicketRecordBean> list;

    /**
     * Selects the title, empty text and request, and is also copied onto every parsed bean.
     */
    private int recordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_ticket_record);
        initView();
        list=new ArrayList<>();
        adapter=new MemberTicketRecordAdapter(this,list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Passes the decoration a map whose "bottom_decoration" entry is 10; how that value is
        // applied is up to RecyclerViewItemDecoration.
        HashMap<String, Integer> integerHashMap = new HashMap<>();
        integerHashMap.put("bottom_decoration", 10);
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(integerHashMap));

        // A missing extra gives 0, which matches no case, so no request is sent and the title and
        // empty text keep their layout defaults.
        recordType=getIntent().getIntExtra("type",0);
        switch (recordType){
            case 1:
                title.setText(R.string.ticket_buy_record);
                nullText.setText(R.string.ticket_buy_record_null);
                loadRecord();
                break;
            case 2:
                title.setText(R.string.ticket_sell_record);
                nullText.setText(R.string.ticket_sell_record_null);
                loadRecord();
                break;
            case 3:
                title.setText(R.string.ticket_present_record);
                nullText.setText(R.string.ticket_present_record_null);
                loadGiveRecord();
                break;
        }
    }

    private void initView() {
        close=(ImageView) findViewById(R.id.close_ticket_record);
        nullBackground=(LinearLayout) findViewById(R.id.ticket_record_null_background);
        title=(TextView) findViewById(R.id.ticket_record_title);
        nullText=(TextView) findViewById(R.id.ticket_record_null_text);
        recyclerView=(RecyclerView) findViewById(R.id.member_ticket_record_item);

        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_ticket_record:
                finish();
                break;
        }
    }

    /**
     * Handles responses for types 1 and 2, where the records sit under result.data and carry a
     * statusCode.
     */
    private HttpListener httpListener= new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject=new JSONObject(data);
                // When code is not 200 or statusCode is not 1, nothing changes, and the views keep
                // their layout visibility.
                if (jsonObject.getInt("code")==200){
                    JSONObject json=jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode")==1){
                        JSONArray jsonArray=json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object=jsonArray.getJSONObject(i);
                            MemberTicketRecordBean bean=new Gson().fromJson(object.toString(),MemberTicketRecordBean.class);
                            if (bean!=null){
                                // The bean is tagged with the screen's recordType so each item
                                // carries which list it came from.
                                bean.setType(recordType);
                                list.add(bean);
                            }
                        }
                        // If every element parsed to null, the list stays empty and the empty
                        // state is shown, just as for an empty array.
                        if (list.size()>0){
                            recyclerView.setVisibility(View.VISIBLE);
                            nullBackground.setVisibility(View.GONE);
                            // Sorting requires MemberTicketRecordBean to be Comparable; notify
                            // runs after the sort so rows bind in sorted order.
                            Collections.sort(list);
                            adapter.notifyDataSetChanged();
                        }else {
                            nullBackground.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Any request failure shows the empty-state text for this record type.
        @Override
        public void onError(String msg) {
            nullBackground.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    };

    /**
     * Handles the type 3 response, where result is itself the array and has no statusCode level to
     * check.
     */
    private HttpListener giveHttpListener=new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject=new JSONObject(data);
                if (jsonObject.getInt("code")==200){
                    // Reading result as an array throws JSONException if the server returns an
                    // object there, and that exception is caught below with no UI change.
                    JSONArray jsonArray=jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json=jsonArray.getJSONObject(i);
                        MemberTicketRecordBean bean=new Gson().fromJson(json.toString(),MemberTicketRecordBean.class);
                        if (bean!=null){
                            bean.setType(recordType);
                            list.add(bean);
                        }
                    }
                    if (list.size()>0){
                        recyclerView.setVisibility(View.VISIBLE);
                        nullBackground.setVisibility(View.GONE);
                        Collections.sort(list);
                        adapter.notifyDataSetChanged();
                    }else {
                        nullBackground.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            nullBackground.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    };

    /**
     * Sends the token, start=1, count=30 and the record type; no further pages are requested
     * anywhere in this class.
     */
    private void loadRecord(){
        AsyncHttpConnect asyncHttpConnect=new AsyncHttpConnect();
        HttpParam param=new HttpParam();
        param.url= "http://203.0.113.10:9501/api/user/ship/tickets";
        param.param.add("token",MemberProfileUtil.getInstance().getToken());
        param.param.add("start",1);
        param.param.add("count",30);
        param.param.add("type",recordType);
        // Type 1 sends sellerType 2, and any other type sends 1; only type 2 can reach the else
        // branch, since type 3 uses loadGiveRecord.
        if (recordType==1){
            param.param.add("sellerType",2);
        }else {
            param.param.add("sellerType",1);
        }

        param.httpListener=httpListener;

        asyncHttpConnect.execute(param);
    }

    /**
     * Sends only the token; the response goes to giveHttpListener, not the shared httpListener.
     */
    private void loadGiveRecord(){
        AsyncHttpConnect httpConnect=new AsyncHttpConnect();
        HttpParam httpParam=new HttpParam();
        httpParam.url= "http://203.0.113.10:9501/api/user/given/ship/records";
        httpParam.param.add("token",MemberProfileUtil.getInstance().getToken());
        httpParam.httpListener=giveHttpListener;

        httpConnect.execute(httpParam);
    }
}
