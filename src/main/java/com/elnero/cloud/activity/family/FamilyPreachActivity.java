/*
 * Lists text records fetched from the server with each one's author and time. onCreate creates an
 * empty list and its RecordAdapter, binds them to the grid, then requests records of the Intent's
 * type. The reply handler appends parsed records into that same list and notifies the adapter,
 * swapping the empty placeholder for the grid only when at least one record parsed. The close icon
 * finishes the screen.
 */
package com.elnero.cloud.activity.family;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.family.adapter.RecordAdapter;
import com.elnero.cloud.activity.family.bean.PreachBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyPreachActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = FamilyPreachActivity.class.getName();

    private ImageView close;
    private MyGridView myGridView;
    private LinearLayout nullBackground;
    /**
     * Shared by the adapter and the reply handler; it must stay the same instance for
     * notifyDataSetChanged to show new rows.
     */
    private List<PreachBean> list;
    private RecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_preach);
        initView();
        list = new ArrayList<>();
        adapter = new RecordAdapter(getApplicationContext(), list, R.layout.family_update_record_item, new int[]{R.id.family_preach_record_preach, R.id.family_preach_record_person, R.id.family_preach_record_date});
        myGridView.setAdapter(adapter);
        // A missing "type" extra, or an explicit 0, is requested as type 1.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            type = 1;
        }
        getPresepRecord(type);

    }

    private void initView() {
        close = findViewById(R.id.close_family_preach);
        myGridView = findViewById(R.id.family_preach_record_item);
        nullBackground = findViewById(R.id.null_bg);
        close.setOnClickListener(this);
    }

    /**
     * Builds a GET query with the token, the given type and a fixed count of 2, and routes the
     * reply to getHttpListener.
     */
    private void getPresepRecord(int type) {
        StringBuilder builder = new StringBuilder();
        builder.append("http://203.0.113.10:9501/api/user/father/intro?");
        builder.append("token=" + MemberProfileUtil.getInstance().getToken());
        builder.append("&type=" + type);
        builder.append("&count=2");
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = getHttpListener;
        getAsyncTask.execute(builder.toString());
    }

    private HttpListener getHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        JSONArray array = json.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // Per-item try, so one malformed entry is skipped while the rest are
                            // still added.
                            try {
                            JSONObject object = array.getJSONObject(i);
                            JSONObject person = object.getJSONObject("userInfo");
                            PreachBean preachBean = new PreachBean();
                            preachBean.setId(object.getInt("id"));
                            preachBean.setPreach(object.getString("text"));
                            String realName = person.getString("realName");
                            // fall back to the nickname when no real name is set
                            if (TextUtils.isEmpty(realName) || TextUtils.equals("null", realName)) {
                                realName = person.getString("name");
                            }
                            preachBean.setPerson(realName);
                            String time = object.getString("addTime");
                            // addTime may arrive empty, "false" or "null"; the bean's date is then
                            // left unset rather than parsed.
                            if (!TextUtils.isEmpty(time) && !TextUtils.equals("false", time) && !TextUtils.equals("null", time)) {
                                preachBean.setDate(object.getLong("addTime"));
                            }
                            list.add(preachBean);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // When nothing parsed, the placeholder and grid keep their layout
                        // visibility.
                        if (list.size() > 0) {
                            nullBackground.setVisibility(View.GONE);
                            myGridView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_family_preach:
                finish();
                break;

        }
    }
}
