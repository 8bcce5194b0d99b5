/*
 * Account switcher backed by the local switch_user table. onCreate first saves or refreshes the
 * current account's row, then loads every row and marks the current one. A tap on another row logs
 * in again with that row's mobile and password. A successful server login is followed by an IM
 * login, and only after both does the local profile get replaced and MainActivity start in a fresh
 * task. The add button logs out and opens the login screen instead. target carries the chosen row
 * from switchTo to the asynchronous listener.
 */
package com.elnero.cloud.activity.setting;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.LoginActivity;
import com.elnero.cloud.activity.MainActivity;
import com.elnero.cloud.activity.setting.adapter.SwitchUserAdapter;
import com.elnero.cloud.activity.setting.bean.SwitchUserBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.bbs.CommunityManagerKit;
import com.elnero.cloud.db.DBSQL;
import com.elnero.cloud.db.SQLUtil;
import com.elnero.cloud.push.ThirdPushTokenMgr;
import com.elnero.commonality.Vo;
import com.elnero.commonality.bean.MemberProfileBean;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.Commons;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换账号：本机登录过的账号由登录页记入 switch_user 表（LoginActivity / OfflineActivity 的 insertSql），点选即用其账号密码登录
 */
public class SwitchoverUserActivity extends BaseActivity {

    /**
     * Loaded once in onCreate and handed to the adapter, which reads the same list object.
     */
    private List<SwitchUserBean> list = new ArrayList<>();
    /**
     * Set by switchTo and read when the login reply arrives. A second switch started before the
     * reply would overwrite it.
     */
    private SwitchUserBean target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_user_activity);
        // Must run before loadUsers so the current account is in the list with its latest
        // nickname, picture and password.
        saveCurrent();
        loadUsers();
        RecyclerView recyclerView = findViewById(R.id.switch_user_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SwitchUserAdapter(this, list, new OnReturnListener() {
            @Override
            public void onPostDate(int position, int function) {
                // Only taps reported with code 10000 count, and a tap on the account already in
                // use (sel) does nothing.
                if (function == 10000 && !list.get(position).isSel()) {
                    switchTo(list.get(position));
                }
            }
        }));
        findViewById(R.id.close_switch_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.switch_user_add).setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Logs out of IM and clears local state before opening the login screen. start
                // clears the task, so Back cannot return to the old account's screens.
                TIMManager.getInstance().logout(null);
                resetUser();
                MemberProfileUtil.getInstance().clearUserInfo();
                start(LoginActivity.class);
            }
        });
    }

    /** 登录页不记的：注册后直接进入的当前账号在此补记，已记的账号更新其资料（改过的密码、昵称、头像） */
    private void saveCurrent() {
        MemberProfileUtil user = MemberProfileUtil.getInstance();
        // A usid of 0 or less is taken to mean nobody is logged in, so nothing is written.
        if (user.getUsid() <= 0) return;
        ContentValues values = new ContentValues();
        values.put("usid", user.getUsid());
        values.put("url", user.getPicture());
        values.put("nick", user.getNick());
        values.put("mobile", user.getMobile());
        values.put("pwd", user.getPassword());
        values.put("token", user.getToken());
        values.put("sig", user.getUserSign());
        String[] args = new String[]{String.valueOf(user.getUsid())};
        Cursor cursor = SQLUtil.getInstance().whereQuery(DBSQL.SWITCHUSERTAB, "usid = ?", args);
        // A null cursor is taken to mean no row exists for this usid, so a row is inserted.
        // Otherwise the cursor is closed and the existing row is updated with the same values.
        if (cursor == null) {
            SQLUtil.getInstance().insert(DBSQL.SWITCHUSERTAB, values);
        } else {
            cursor.close();
            SQLUtil.getInstance().update(DBSQL.SWITCHUSERTAB, values, "usid = ?", args);
        }
    }

    private void loadUsers() {
        list.clear();
        Cursor cursor = SQLUtil.getInstance().queryAll(DBSQL.SWITCHUSERTAB);
        if (cursor == null) return;
        int current = MemberProfileUtil.getInstance().getUsid();
        while (cursor.moveToNext()) {
            SwitchUserBean bean = new SwitchUserBean();
            bean.setUsid(cursor.getInt(cursor.getColumnIndex("usid")));
            bean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            bean.setNick(cursor.getString(cursor.getColumnIndex("nick")));
            bean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
            bean.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
            // Marks the logged-in account. That row's taps are ignored, so it cannot be switched
            // to again.
            bean.setSel(bean.getUsid() == current);
            list.add(bean);
        }
        cursor.close();
    }

    private void switchTo(SwitchUserBean bean) {
        target = bean;
        LoaderUtils.loader(this, "正在切换...");
        HttpParam param = new HttpParam();
        // The saved mobile and password are sent to the normal login endpoint.
        param.url = Commons.LOGIN;
        param.param.add("account", bean.getMobile());
        param.param.add("password", bean.getPwd());
        param.httpListener = loginListener;
        new AsyncHttpConnect().execute(param);
    }

    /**
     * Field initializer, so the listener already exists before onCreate and is never null when
     * switchTo uses it.
     */
    private HttpListener loginListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject json = new JSONObject(data).getJSONObject("result");
                // A failure reply closes the loader and shows the server's own message from
                // result.data.
                if (json.getInt("statusCode") != 1) {
                    LoaderUtils.closeLoader();
                    ToastUtil.toastShortMessage(json.getString("data"));
                    return;
                }
                JSONObject js = json.getJSONObject("data");
                // An account whose isIm is 0 or less is refused before any IM session is touched,
                // so the current session stays as it is.
                if (js.getInt("isIm") <= 0) {
                    LoaderUtils.closeLoader();
                    ToastUtil.toastShortMessage("切换失败");
                    return;
                }
                final MemberProfileBean profile = new Gson().fromJson(js.toString(), MemberProfileBean.class);
                // The password is copied from the chosen row onto the new profile, so the profile
                // that gets stored keeps the password used for this login.
                profile.setPassword(target.getPwd());
                // The old IM session is ended before logging in as the new user.
                TIMManager.getInstance().logout(null);
                TUIKit.login(String.valueOf(profile.getUserId()), profile.getImUserSign(), new IUIKitCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        LoaderUtils.closeLoader();
                        // Local state is replaced only after the IM login succeeds: old page data
                        // is cleared, the old profile is removed and the new one is written.
                        resetUser();
                        MemberProfileUtil.getInstance().clearUserInfo();
                        MemberProfileUtil.getInstance().insertUserInfo(profile);
                        ThirdPushTokenMgr.getInstance().setIsLogin(true);
                        start(MainActivity.class);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        LoaderUtils.closeLoader();
                        // 原账号的 IM 会话由 MainActivity.onResume 重新登录
                        ToastUtil.toastShortMessage("切换失败");
                    }
                });
            } catch (JSONException e) {
                // A reply without the expected keys ends the same way as a failed switch.
                LoaderUtils.closeLoader();
                ToastUtil.toastShortMessage("切换失败");
            }
        }

        @Override
        public void onError(String msg) {
            LoaderUtils.closeLoader();
            ToastUtil.toastShortMessage("网络超时...");
        }
    };

    /** 清掉上一个账号留下的页面数据 */
    private void resetUser() {
        // Clears community data and sets the conversation and fourth-page refresh flags, so pages
        // rebuilt for the next account load fresh data.
        CommunityManagerKit.getInstance().clear();
        Vo.setIsAddConversation(true);
        Vo.FOUR_FRAGMENT_REFRESH = true;
    }

    private void start(Class<?> c) {
        Intent intent = new Intent(this, c);
        // NEW_TASK together with CLEAR_TASK removes every existing screen, so Back cannot lead to
        // pages that still belong to the previous account.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
