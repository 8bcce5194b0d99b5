/*
 * Lists the member's storage-space renewal records in a vertical RecyclerView. onCreate takes the
 * records from the intent's serializable "list" extra and hands them to the adapter. The class
 * also holds a GET request and listener that parse a spaces reply into SpaceBean objects, append
 * them to the same list and refresh the adapter.
 */
package com.elnero.cloud.activity.account;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.account.adapter.MemberSpaceRecordAdapter;
import com.elnero.cloud.activity.account.bean.SpaceBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.MemberProfileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpaceRenewRecordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView close;
    private RecyclerView recyclerView;
    private MemberSpaceRecordAdapter adapter;

    /**
     * The adapter is built from this list; the listener appends to it and then calls
     * notifyDataSetChanged so new rows appear.
     */
    private List<SpaceBean> list;
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
                // Skips null or empty replies: "".equals(null) is false, so a null reply passes
                // the first test and is stopped by the second.
                if (!"".equals(data) && data != null) {
                    try {
                        JSONObject object = new JSONObject(data);
                        int code = object.getInt("code");
                        // Records are read only when code is 200 and result.statusCode is 1; any
                        // other reply leaves the list unchanged.
                        if (code == 200) {
                            JSONObject object1 = object.getJSONObject("result");
                            int statusCode = object1.getInt("statusCode");

                            if (statusCode == 1) {
                                JSONArray data1 = object1.getJSONArray("data");


                                for (int i = 0; i < data1.length(); i++) {
                                    JSONObject object2 = data1.getJSONObject(i);
                                    SpaceBean spaceBean = new SpaceBean();
                                    // JSON id maps to spaceId and storageSize to capacity; buyTime
                                    // and expireTime are read as longs. A missing or non-numeric
                                    // field throws JSONException and ends the loop: records
                                    // already appended stay in the list, but notifyDataSetChanged
                                    // is not reached.
                                    spaceBean.setSpaceId(object2.getInt("id"));
                                    spaceBean.setUserId(object2.getInt("userId"));
                                    spaceBean.setCapacity(object2.getInt("storageSize"));
                                    spaceBean.setBuyTime(object2.getLong("buyTime"));
                                    spaceBean.setExpireTime(object2.getLong("expireTime"));
                                    spaceBean.setShipNum(object2.getInt("shipNum"));
                                    list.add(spaceBean);
                                }
                                adapter.notifyDataSetChanged();

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


        }

        @Override
        public void onError(String msg) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_space_renew_record);
        initView();
        list = new ArrayList<>();
        // Records come from the starting intent's "list" extra, which the caller is expected to
        // pass as a serializable List of SpaceBean.
        list = (List<SpaceBean>) getIntent().getSerializableExtra("list");
        adapter = new MemberSpaceRecordAdapter(SpaceRenewRecordActivity.this, list);
        recyclerView.setAdapter(adapter);
        // The layout manager lays the records out as a single vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(SpaceRenewRecordActivity.this));

    }

    private void initView() {
        close = (ImageView) findViewById(R.id.close_member_space_record);
        recyclerView = (RecyclerView) findViewById(R.id.member_space_record_item);

        close.setOnClickListener(SpaceRenewRecordActivity.this);
    }

    private void loadSpace() {
        // The session token is passed in the query string of a GET request, and the reply goes to
        // httpListener.
        String url = "http://203.0.113.10:9501/api/user/spaces?token=" + MemberProfileUtil.getInstance().getToken();
        GetAsyncTask task = new GetAsyncTask();
        task.httpListener = httpListener;
        task.execute(url);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_member_space_record:
                finish();
                break;
        }
    }
}
