/*
 * Lists the member's booking records and opens a detail screen for the one tapped. onCreate
 * creates an empty list, hands it to PromotionRecordAdapter and then calls loaderRecord, which
 * fetches the records with a GET request carrying the member token. getHttpListener parses the
 * reply into PromotionRecordBean objects, refills that same list in place, notifies the adapter,
 * and switches between the list and an empty placeholder. A tap starts PromotionProgressActivity
 * for a result, and a returned result code of 2000 triggers a fresh load.
 */
package com.elnero.cloud.activity.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.promotion.adapter.PromotionRecordAdapter;
import com.elnero.cloud.activity.promotion.bean.PromotionRecordBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.MemberProfileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionRecordActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = PromotionRecordActivity.class.getName();

    private LinearLayout close;

    private RecyclerView recyclerView;

    private PromotionRecordAdapter adapter;

    private LinearLayout nullBackground;

    /**
     * Created once and passed to PromotionRecordAdapter. getHttpListener clears and refills this
     * same object and then calls notifyDataSetChanged.
     */
    private List<PromotionRecordBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_record);

        initView();

        // The list and adapter are set up before loaderRecord so that the listener has something
        // to fill when the reply arrives.
        list = new ArrayList<>();

        adapter = new PromotionRecordAdapter(this, list, returnListener);
        recyclerView.setAdapter(adapter);

        loaderRecord();
    }

    private void initView() {
        close = (LinearLayout) findViewById(R.id.close_promotion_record);
        recyclerView = (RecyclerView) findViewById(R.id.promotion_record_item);
        nullBackground = (LinearLayout) findViewById(R.id.promotion_record_null_bg);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_promotion_record :
                finish();
                break;
        }
    }

    // 点击跳转已下单详情
    private OnReturnListener returnListener = new OnReturnListener() {
        @Override
        public void onPostDate(int position, int type) {
            // position comes from the adapter and type is not checked, so every callback opens the
            // detail screen.
            PromotionRecordBean bean = list.get(position);
            Intent intent = new Intent(PromotionRecordActivity.this, PromotionProgressActivity.class);
            intent.putExtra("bean", bean);
            // Request code 1000 pairs with the check in onActivityResult.
            startActivityForResult(intent, 1000);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 2000, which PromotionProgressActivity sets after a successful cancel,
        // reloads the list. Backing out of the detail screen leaves the list as it is.
        if (requestCode == 1000 && resultCode == 2000) {
            loaderRecord();
        }
    }

    private void loaderRecord() {
        // Same endpoint that the cancel and submit screens post to; here it is read with a GET and
        // the token in the query string.
        String url = "http://203.0.113.10:9501/api/user/business" +
                "?token=" + MemberProfileUtil.getInstance().getToken();

        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = getHttpListener;
        getAsyncTask.execute(new String[]{url});
    }

    private HttpListener getHttpListener = new HttpListener() {
        @Override
        public void onPostData(String result) {
            // An empty reply leaves the current list and the view visibility untouched.
            if (TextUtils.isEmpty(result)) {
                return;
            }

            try {
                JSONObject object = new JSONObject(result);
                int code = object.getInt("code");
                if (code == 200) {
                    JSONObject returnObj = object.getJSONObject("result");
                    int statusCode = returnObj.getInt("statusCode");
                    if (statusCode == 1) {

                        // Clearing before refilling stops a reload after a cancel from duplicating
                        // rows.
                        if (list.size() > 0) {
                            list.clear();
                        }

                        JSONArray array = returnObj.getJSONArray("data");
                        if (array.length() > 0) {

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.getJSONObject(i);
                                JSONObject userInfo = data.getJSONObject("userInfo");
                                // Each record needs userInfo and headImgUrl objects. A missing key
                                // throws JSONException, which ends parsing for the rest of the
                                // array and skips the notify below.
                                JSONObject headImgUrl = userInfo.getJSONObject("headImgUrl");
                                PromotionRecordBean bean = new PromotionRecordBean();
                                bean.setId(data.getInt("id"));
                                bean.setUserId(data.getInt("userId"));
                                bean.setName(data.getString("name"));
                                bean.setMobile(data.getString("mobile"));
                                bean.setAddress(data.getString("address"));
                                bean.setCreated_at(data.getLong("created_at"));
                                bean.setType(data.getInt("type"));
                                bean.setState(data.getInt("state"));
                                bean.setMark(data.getString("mark"));
                                bean.setUserNick(userInfo.getString("name"));
                                bean.setRealName(userInfo.getString("realName"));
                                // The picture is set only when headImgUrl reports code 1;
                                // otherwise the bean keeps its default.
                                if (headImgUrl.getInt("code") == 1) {
                                    bean.setPicture(headImgUrl.getString("data"));
                                }

                                list.add(bean);
                            }
                            nullBackground.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            adapter.notifyDataSetChanged();
                        } else {
                            // Notifying even when the array is empty removes the rows from the
                            // earlier load, since the list was cleared above.
                            adapter.notifyDataSetChanged();
                            recyclerView.setVisibility(View.GONE);
                            nullBackground.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // A statusCode other than 1 shows the placeholder without clearing the
                        // list or notifying the adapter.
                        recyclerView.setVisibility(View.GONE);
                        nullBackground.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String url) {

        }
    };
}
