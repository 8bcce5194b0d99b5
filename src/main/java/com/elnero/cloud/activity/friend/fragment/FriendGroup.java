/*
 * Fragment for searching groups by name. A keyword typed into the input is sent by seekGroup,
 * either from the search button, which fades in while there is text, or from the Enter key.
 * seekGroup posts the keyword and the member token through AsyncHttpConnect. httpListener parses
 * the JSON reply into GroupInfoBean items in the shared list that GroupAdapter renders, and shows
 * an empty-state layout when a search returns no groups. Tapping a row reaches returnListener,
 * which opens GroupDetailActivity for that bean.
 */
package com.elnero.cloud.activity.friend.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.friend.GroupDetailActivity;
import com.elnero.cloud.activity.friend.adapter.GroupAdapter;
import com.elnero.cloud.activity.friend.bean.GroupInfoBean;
import com.elnero.cloud.base.BaseFragment;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找群组查看功能
 */
public class FriendGroup extends BaseFragment implements View.OnClickListener, TextWatcher {

    private String TAG = FriendGroup.class.getName();
    private View view = null;
    private EditText editText;
    private TextView button;
    private ListView listView;
    private GroupAdapter adapter;
    private LinearLayout nullBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated without a parent, so its root layout parameters are not resolved
        // against container. initView must come after this line because it looks up children of
        // this view.
        view = inflater.inflate(R.layout.friend_group, null);
        initView();
        // The adapter holds this same list instance, so the clear and add calls in httpListener
        // change what it shows once notifyDataSetChanged runs. The list must exist before any
        // reply or row click arrives.
        list = new ArrayList<>();
        adapter = new GroupAdapter(getContext(), list, returnListener);
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * 初始化View
     */
    private void initView() {
        this.editText = (EditText) view.findViewById(R.id.friend_group_seek_input);
        this.button = (TextView) view.findViewById(R.id.friend_add_group_button);
        this.listView = (ListView) view.findViewById(R.id.friend_add_group_item);
        this.nullBackground= (LinearLayout) view.findViewById(R.id.friend_add_group_null);
        editText.addTextChangedListener(this);
        button.setOnClickListener(this);
        // The button starts fully transparent; afterTextChanged fades it in once the input has
        // text.
        button.setAlpha(0f);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key code is tested, not the event action, so the search runs on every
                // Enter key event delivered. Returning false leaves the event to the EditText's
                // normal handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    seekGroup(editText.getText().toString());
                }
                return false;
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String key = s.toString();
        // TextUtils.isEmpty treats both null and "" as empty. The button is made visible first so
        // the fade-in can be seen. setListener(null) drops a fade-out listener still attached from
        // an earlier clear, which would otherwise set it GONE at the end of this animation.
        if (!TextUtils.isEmpty(key)) {
            button.setVisibility(View.VISIBLE);
            button.animate().alpha(1f).setDuration(1000).setListener(null);
        } else {
            // Fades out over 1000 ms and only then sets GONE, so the button takes no layout space
            // and no taps once hidden.
            button.animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    button.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friend_add_group_button:
                String key = editText.getText().toString();
                // Only the exact empty string is ignored; a keyword of spaces is still searched.
                if ("".equals(key)) {
                    return;
                }
                seekGroup(key);
                break;
        }
    }

    /**
     * 查找群组
     */
    private void seekGroup(String name) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.1:9501/api/user/search/groups";
        // Sends the token from the MemberProfileUtil singleton together with the raw keyword as
        // the group name filter.
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("name", name);
        httpParam.httpListener = httpListener;
        // The request runs asynchronously; its reply comes back through httpListener.
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * 处理查找群组的返回数据
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Replies whose code is not 200 are dropped, and the current results stay on
                // screen.
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    GroupInfoBean infoBean = null;
                    // Old results are cleared before statusCode is read. A reply with a statusCode
                    // other than 1 therefore leaves an empty list, without changing which view is
                    // visible.
                    if (list.size() > 0) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (json.getInt("statusCode") == 1) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each array element is turned back into JSON text and mapped by
                                // Gson onto GroupInfoBean.
                                infoBean = new Gson().fromJson(jsonArray.get(i).toString(), GroupInfoBean.class);
                                list.add(infoBean);
                            }
                            listView.setVisibility(View.VISIBLE);
                            nullBackground.setVisibility(View.GONE);
                        } else {
                            list.clear();
                            listView.setVisibility(View.GONE);
                            nullBackground.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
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

    /**
     * Shared by the adapter, httpListener, which refills it, and returnListener, which indexes
     * into it.
     */
    private List<GroupInfoBean> list;
    /**
     * 点击群组条目，打开群组详情
     */
    private OnReturnListener returnListener = new OnReturnListener() {
        @Override
        public void onPostDate(int position, int function) {
            // position indexes the same list the adapter renders, so it must lie within the list's
            // current size. The bean travels as the "groupInfo" extra.
            GroupInfoBean infoBean = list.get(position);
            Intent intent = new Intent(getContext(), GroupDetailActivity.class);
            intent.putExtra("groupInfo", infoBean);
            getContext().startActivity(intent);
        }
    };
}
