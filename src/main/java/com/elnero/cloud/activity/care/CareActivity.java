/*
 * Shows the current user's following list or fans list, chosen by the intent extra "care" (1 for
 * following, 2 for fans), in a ListView driven by CareAdapter. onCreate sets the title and
 * empty-state text and binds the adapter to an empty list. It then requests the list with the
 * token and type, and the listener appends each parsed CareBean and refreshes the adapter. An item
 * tap reported by the adapter opens the friend information screen when the user appears in the
 * cached friend groups of Vo.groupingList; otherwise it opens the look-info screen with a source
 * tag.
 */
package com.elnero.cloud.activity.care;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.care.adapter.CareAdapter;
import com.elnero.cloud.activity.care.bean.CareBean;
import com.elnero.cloud.activity.friend.FriendInformation;
import com.elnero.cloud.activity.friend.FriendLookInfo;
import com.elnero.cloud.activity.friend.ImFriendSource;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.Vo;
import com.elnero.commonality.friendSelected.bean.FriendSelectedBean;
import com.elnero.commonality.friendSelected.bean.FriendSelectedListBean;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = CareActivity.class.getName();
    private ImageView close;
    private TextView title, nullText;
    private ListView listView;
    private CareAdapter adapter;
    private List<CareBean> list;
    private LinearLayout nullBackground;


    //1关注者 2粉丝
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.care_activity);
        initView();
        // Defaults to 0 when the extra is missing. Then neither case matches, the layout's own
        // title and text stay, and type 0 is sent in the request.
        type = getIntent().getIntExtra("care", 0);
        switch (type) {
            case 1:
                title.setText(R.string.care_title);
                nullText.setText("还没有关注哦~~");
                break;
            case 2:
                title.setText(R.string.fans_title);
                nullText.setText("还没有粉丝哦~~");
                break;
        }
        // The adapter and the HTTP listener share this list, so rows appended in place appear
        // after notifyDataSetChanged.
        list = new ArrayList<>();
        adapter = new CareAdapter(this, list, returnListener);
        listView.setAdapter(adapter);
        loaderData();
    }


    /**
     * position indexes list, and only function 0 is acted on; other values do nothing.
     */
    private OnReturnListener returnListener = new OnReturnListener() {
        @Override
        public void onPostDate(int position, int function) {
            CareBean bean = list.get(position);
            if (function == 0) {
                // userId is turned into a string because isFriend compares against string ids from
                // the friend groups.
                if (isFriend(bean.getUserId() + "")) {
                    ChatInfo info = new ChatInfo();
                    info.setId(String.valueOf(bean.getUserId()));
                    info.setChatName(bean.getName());
                    info.setType(TIMConversationType.C2C);
                    Intent intent = new Intent(CareActivity.this, FriendInformation.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The ChatInfo carries the id, name and one-to-one conversation type to the
                    // friend information screen as the "content" extra.
                    intent.putExtra("content", info);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CareActivity.this, FriendLookInfo.class);
                    // Type 1 tags the source FOLLOWER; any other type, including 0, tags it FANS.
                    if (type == 1) {
                        intent.putExtra("source", ImFriendSource.FOLLOWER);
                    } else {
                        intent.putExtra("source", ImFriendSource.FANS);
                    }

                    intent.putExtra("id", String.valueOf(bean.getUserId()));
                    startActivityForResult(intent, 1000);
                }
            }
        }
    };

    private void initView() {
        close = findViewById(R.id.close_care);
        title = findViewById(R.id.care_title);
        listView = findViewById(R.id.care_item);
        nullBackground = findViewById(R.id.null_bg);
        nullText = findViewById(R.id.null_tv);
        close.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_care:
                finish();
                break;
        }
    }

    /**
     * Checks every member of every cached group and returns true on the first id match. Groups
     * with a null or empty member list are skipped, and TextUtils.equals treats two nulls as
     * equal. With no groups or no match the result is false.
     */
    private boolean isFriend(String id) {
        for (FriendSelectedBean bean : Vo.groupingList) {
            if (bean.getList() == null || bean.getList().size() == 0) {
                continue;
            }
            for (FriendSelectedListBean bean1 : bean.getList()) {
                if (TextUtils.equals(id, bean1.getUserId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取关注/粉丝列表
     */
    private void loaderData() {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.1:9501/api/user/followers";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        // type is sent exactly as read from the intent.
        param.param.add("type", type);
        param.httpListener = httpListener;
        asyncHttpConnect.execute(param);
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    // A statusCode other than 1 leaves the list and views unchanged.
                    if (json.getInt("statusCode") == 1) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject js = jsonArray.getJSONObject(i);
                            // Each element is turned back into a JSON string and mapped by Gson
                            // onto CareBean; null results are skipped.
                            CareBean bean = new Gson().fromJson(js.toString(), CareBean.class);
                            if (bean != null) {
                                list.add(bean);
                            }
                        }
                        // When nothing was added, the empty-state background and the list's
                        // visibility stay as laid out.
                        if (list.size() > 0) {
                            nullBackground.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                // Parse errors are only logged, and the screen stays as it was.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {

        }
    };
}
