/*
 * Implements a friend search screen: on creation it requests the logged-in user's friend list over
 * HTTP once, and every later search filters that cached list locally. A search runs on each text
 * change and on the keyboard's search action, and an empty key clears the results instead. The
 * search matches the key against each friend's name, hand number, mobile and mark. Matching
 * friends are copied into the list that SeekAdapter displays, and the adapter reports row actions
 * back through returnListener to delete a row or open a one-to-one chat. initViewVisibility
 * cross-fades between the result list and the empty-state placeholder.
 */
package com.elnero.cloud.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.IMApplication;
import com.elnero.cloud.R;
import com.elnero.cloud.activity.chat.IMChatActivity;
import com.elnero.cloud.adapter.SeekAdapter;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.bean.SeekBean;
import com.elnero.cloud.fragment.bean.FriendListBean;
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

/**
 * 搜索联系人界面
 */
public class SeekActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private String TAG = SeekActivity.class.getName();
    private ImageView close;
    private EditText editText;
    private TextView btn;
    private LinearLayout seekNull;
    private TextView seekNullText;
    private SeekAdapter seekAdapter;
    private RecyclerView recyclerView;
    /**
     * The same List object is passed to SeekAdapter in onCreate and afterwards is only cleared and
     * refilled, never reassigned.
     */
    private List<SeekBean> list;//数据集合

    /**
     * Filled once by httpListener and read by every search; until the response arrives it is
     * empty, so searches made earlier return no rows.
     */
    private List<FriendListBean> friendList; //所有的好友列表

    /**
     * Callback given to SeekAdapter, where value is a row index into list and key picks the action
     * (1000 delete, 2000 open chat).
     */
    private OnReturnListener returnListener = new OnReturnListener() {
        @Override
        public void onPostDate(int value, int key) {
            switch (key) {
                case 1000://删除数据
                    // Once the last row is removed the placeholder fades in;
                    // initViewVisibility(false) writes "没有该好友", so the prompt text has to be set
                    // after that call to win.
                    list.remove(value);
                    seekAdapter.notifyDataSetChanged();
                    if (list.size() == 0) {
                        initViewVisibility(false);
                        seekNullText.setText("输入关键字搜索");
                    }
                    break;
                case 2000://打开聊天
                    ChatInfo chatInfo = new ChatInfo();
                    // Opens a one-to-one conversation whose id is the userId of the tapped row,
                    // titled with its nickname.
                    chatInfo.setType(TIMConversationType.C2C);
                    chatInfo.setId(list.get(value).getUserId());
                    chatInfo.setChatName(list.get(value).getNickName());
                    Intent intent = new Intent(IMApplication.getAppContext(), IMChatActivity.class);
                    intent.putExtra("chatInfo", chatInfo);
                    // The chat is started from the application context rather than an Activity,
                    // and Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
                    // non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    IMApplication.getAppContext().startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seek_activity);
        initView();
        // Both lists must exist before the request is sent and before the adapter is built, since
        // the HTTP callback appends to friendList and the adapter is handed list.
        friendList = new ArrayList<>();
        list = new ArrayList<>();
        initAdapter();
        // The request is asynchronous and only fills friendList, so creating the adapter after it
        // is fine.
        loadFriendList();
        seekAdapter = new SeekAdapter(this, list, returnListener);
        recyclerView.setAdapter(seekAdapter);

    }

    /**
     * 初始化控件
     */
    private void initView() {
        close = (ImageView) findViewById(R.id.close_seek);
        editText = (EditText) findViewById(R.id.seek_input);
        btn = (TextView) findViewById(R.id.seek_btn);
        seekNull = (LinearLayout) findViewById(R.id.seek_null);
        seekNullText = (TextView) findViewById(R.id.seek_null_tv);
        recyclerView = (RecyclerView) findViewById(R.id.seek_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //首先初始化控件状态
        seekNull.setAlpha(0);
        recyclerView.setAlpha(0);
        initViewVisibility(false);
        // Replaces the "没有该好友" text that initViewVisibility(false) has just written.
        seekNullText.setText("输入关键字搜索");
        close.setOnClickListener(this);
        btn.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for other actions leaves
                // them to the default handling. An empty key clears the results just as
                // afterTextChanged does.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //点击搜索的时候隐藏软键盘
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String key = editText.getText().toString();
                    if ("".equals(key)) {
                        list.clear();
                        seekAdapter.notifyDataSetChanged();
                        initViewVisibility(false);
                        seekNullText.setText("输入关键字搜索");
                        return true;
                    }
                    //搜索本地好友
                    seekUserByKey(key);

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_seek://关闭页面
                finish();
                break;
            case R.id.seek_btn://搜索用户
                String key = editText.getText().toString();
                if ("".equals(key)) {
                    return;
                }
                break;
        }
    }

    private void loadFriendList() {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/friends/info";
        // The session token is the only parameter; the response is handled by httpListener.
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
    }

    /**
     * Accepts a response only when the top-level code is 200 and result.statusCode is 1, then
     * converts each entry of result.data into a FriendListBean with Gson. A JSONException ends
     * parsing but keeps the entries already added. The screen is not refreshed here, so loaded
     * friends show up on the next search.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String postData) {
            if (TextUtils.isEmpty(postData)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(postData);
                if (jsonObject.getInt("code") == 200) {
                    jsonObject = jsonObject.getJSONObject("result");
                    if (jsonObject.getInt("statusCode") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.getJSONObject(i);
                            // Skips the entry for the logged-in account so users never find
                            // themselves.
                            if (MemberProfileUtil.getInstance().getUsid() != data.getInt("userId")) {
                                //jsonToBean用gson
                                FriendListBean friendListBean = new Gson().fromJson(data.toString(), FriendListBean.class);
                                if (friendListBean != null) {
                                    if (TextUtils.isEmpty(friendListBean.getGroup())) {
                                        // Friends with no group are filed under "朋友".
                                        friendListBean.setGroup("朋友");
                                    }
                                    friendList.add(friendListBean);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String reason) {
            Log.e(TAG, "onError: " + reason);
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so the results follow the text as it is typed or deleted.
        String key = s.toString();
        if ("".equals(key)) {
            list.clear();
            seekAdapter.notifyDataSetChanged();
            initViewVisibility(false);
            seekNullText.setText("输入关键字搜索");
            return;
        }
        //搜索本地好友
        seekUserByKey(key);
    }

    /**
     * 根据关键字查询好友,不考虑分组
     *
     * @param key 关键字
     */
    private void seekUserByKey(String key) {
        // Clearing and notifying first removes stale rows at once, even when friendList is still
        // empty; in that case the visibility of the list and placeholder is left unchanged.
        list.clear();
        seekAdapter.notifyDataSetChanged();
        if (friendList != null && friendList.size() > 0) {
            for (FriendListBean f : friendList) {
                // Friends without a mark fall back to "@" so contains is never called on null; as
                // a result the key "@" matches each friend that has no mark.
                String mark = "@";
                if (f.getMarkInfo() != null && !TextUtils.isEmpty(f.getMarkInfo().getMark())) {
                    mark = f.getMarkInfo().getMark();
                }
                // Case-sensitive substring match, e.g. key "138" matches a friend whose mobile is
                // "13800001111". Name, hand number and mobile must be non-null because contains is
                // called on them directly.
                if (f.getName().contains(key) || f.getHandNum().contains(key) || f.getMobile().contains(key) || mark.contains(key)) {
                    SeekBean bean = new SeekBean();
                    bean.setGroup(f.getGroup());
                    bean.setUrl(f.getThumbHeadImg());
                    bean.setNickName(f.getName());
                    bean.setUserId(f.getUserId());
                    list.add(bean);
                }
            }
            if (list.size() > 0) {
                initViewVisibility(true);
                // A second notify is needed because rows were added after the earlier notify for
                // the clear.
                seekAdapter.notifyDataSetChanged();
            } else {
                initViewVisibility(false);
            }
        }
    }

    /**
     * 初始化控件显示
     *
     * @param Visibility 是否显示列表
     */
    private void initViewVisibility(boolean Visibility) {
        // Each branch fades one view to alpha 0 over 500 ms and sets it GONE when the fade ends.
        // It then makes the other view VISIBLE and fades it to alpha 1.
        if (!Visibility) {
            recyclerView.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    recyclerView.setVisibility(View.GONE);
                }
            });
            //显示空页面
            seekNullText.setText("没有该好友");
            // The false branch always sets "没有该好友", so callers that want a different message must
            // set it afterwards.
            seekNull.setVisibility(View.VISIBLE);
            // A view's ViewPropertyAnimator keeps its listener between animations;
            // setListener(null) drops the GONE listener left by an earlier fade-out so it cannot
            // hide this view when the fade-in ends.
            seekNull.animate().alpha(1).setDuration(500).setListener(null);
        } else {
            seekNull.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    seekNull.setVisibility(View.GONE);
                }
            });
            //显示列表
            recyclerView.setVisibility(View.VISIBLE);
            // Clears the listener for the same reason as the placeholder fade-in above.
            recyclerView.animate().alpha(1).setDuration(500).setListener(null);
        }
    }

}
