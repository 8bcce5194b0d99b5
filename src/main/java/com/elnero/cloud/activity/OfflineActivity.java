/*
 * Shows a screen saying the account signed in on another device, and offers two choices: go to the
 * login screen, or log back in with the account and password cached in MemberProfileUtil. Re-login
 * posts the credentials to the login endpoint, and httpListener parses the reply. On success it
 * saves the new profile both in MemberProfileUtil and in the switch_user table, then signs in to
 * the IM service with the returned user id and signature. Only after the IM sign-in succeeds does
 * it open MainActivity and fetch notification settings with the new token. A rejected or
 * unparseable reply clears the cached profile and returns to login.
 */
package com.elnero.cloud.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.db.SQLUtil;
import com.elnero.cloud.push.ThirdPushTokenMgr;
import com.elnero.commonality.bar.StatusBarUtil;
import com.elnero.commonality.bean.MemberProfileBean;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.utils.SharedPreferencesManager;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineActivity extends BaseActivity {

    private String TAG = OfflineActivity.class.getName();
    private SimpleDateFormat simpleDateFormat;
    /**
     * Holds the password between login() and the asynchronous httpListener callback, because the
     * parsed reply is saved with this value rather than with anything read from the response.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_activity);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        initView();
    }

    private void initView() {
        LinearLayout cancel = findViewById(R.id.off_line_cancel);
        LinearLayout anew = findViewById(R.id.off_line_anew);
        TextView textView = findViewById(R.id.off_line_text);
        // The time shown is when this screen was created, not when the other device signed in;
        // opening it at 14:05 shows "14:05".
        simpleDateFormat = new SimpleDateFormat("HH:mm");
        String content = "您的账号于" + simpleDateFormat.format(new Date()) + "在另一台设备登录，如非本人操作，则密码可能已经泄露，建议立即修改密码。";
        textView.setText(content);

        // Cancel clears the cached profile first, then logs out of IM without a callback, and then
        // clears the task down to the login screen.
        cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                MemberProfileUtil.getInstance().clearUserInfo();
                TIMManager.getInstance().logout(null);
                toLogin();
                finish();
            }
        });
        anew.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Uses the cached mobile number as the account, falling back to getChuanLian()
                // only when the mobile is null; an empty but non-null mobile is still sent.
                login(MemberProfileUtil.getInstance().getMobile() == null ? MemberProfileUtil.getInstance()
                        .getChuanLian() : MemberProfileUtil.getInstance().getMobile(),MemberProfileUtil.getInstance().getPassword());
            }
        });
    }

    private void toLogin(){
        Intent intent = new Intent(this,LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so Back
        // cannot return to a screen of the old session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void goMain(){
        Intent intent = new Intent(this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void login(String account,String password) {
        // Saved before the request starts so that onPostData, which runs later, can write the same
        // password into the profile and the table.
        this.password = password;
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.1:9501/api/user/login";
        param.param.add("account", account);
        param.param.add("password", password);
        param.httpListener = httpListener;
        asyncHttpConnect.execute(param);
    }

    private HttpListener httpListener = new HttpListener() {

        @Override
        public void onPostData(String data) {
            // The response carries the user's token and IM signature, so it is not logged
            Log.e(TAG, "onPostData");
            try {
                // Expects a body shaped like {"result":{"statusCode":..,"data":{...}}}; a missing
                // key or malformed text throws JSONException, which the catch below treats like a
                // rejected login.
                JSONObject json = new JSONObject(data).getJSONObject("result");
                if (json.getInt("statusCode") == 1) {
                    JSONObject js = json.getJSONObject("data");
                    // Only a positive isIm continues to the IM sign-in; zero or a negative value
                    // clears the profile and goes to login, the same as a failed statusCode.
                    if (js.getInt("isIm") > 0){
                        MemberProfileBean sharedPreferencesBean = new Gson().fromJson(js.toString(), MemberProfileBean.class);
                        if (sharedPreferencesBean != null){
                            // Puts the password back into the parsed bean so that the next
                            // re-login from this screen can read it from the cached profile again.
                            sharedPreferencesBean.setPassword(password);
                            MemberProfileUtil.getInstance().insertUserInfo(sharedPreferencesBean);
                            insertSql(sharedPreferencesBean.getUserId(),sharedPreferencesBean.getHeadImgUrl(),sharedPreferencesBean.getNickName(),
                                    sharedPreferencesBean.getMobile(),password,sharedPreferencesBean.getToken(),sharedPreferencesBean.getImUserSign());
                        }
                        // The IM user id and signature are read straight from the JSON rather than
                        // from the bean, so this call still runs when Gson returns null.
                        imLogin(js.getString("userId"), js.getString("imUserSign"));
                    } else {
                        LoaderUtils.closeLoader();
                        MemberProfileUtil.getInstance().clearUserInfo();
                        toLogin();
                    }
                } else {
                    LoaderUtils.closeLoader();
                    MemberProfileUtil.getInstance().clearUserInfo();
                    toLogin();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LoaderUtils.closeLoader();
                MemberProfileUtil.getInstance().clearUserInfo();
                toLogin();
            }


        }

        @Override
        public void onError(String msg) {
            // A network error only closes the loader; the user stays on this screen and can press
            // the re-login button again.
            LoaderUtils.closeLoader();
        }
    };

    private void imLogin(String account, String usersig) {
        TUIKit.login(account, usersig, new IUIKitCallBack() {
            @Override
            public void onError(String module, int code, String desc) {
                //错误回调
                ToastUtil.toastShortMessage("登录失败, errCode = " + code + ", errInfo = " + desc);
                MemberProfileUtil.getInstance().clearUserInfo();
                toLogin();
            }

            @Override
            public void onSuccess(Object data) {
                //成功回调
                LoaderUtils.closeLoader();
                // Marks the push token manager as logged in before MainActivity starts.
                ThirdPushTokenMgr.getInstance().setIsLogin(true);
                goMain();
                // The token is read from MemberProfileUtil, which insertUserInfo refreshed with
                // the new login reply, so the settings request uses the new token.
                getSetting(MemberProfileUtil.getInstance().getToken());
            }
        });
    }

    private void  getSetting(String token){
        String url = "http://203.0.113.1:9501/api/user/app/setting?token="+token;
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                // An empty body is skipped, leaving the stored sound, vibration and do-not-disturb
                // settings unchanged.
                if ("".equals(data)){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200){
                        JSONObject json = jsonObject.getJSONObject("result");
                        if (json.getInt("statusCode") == 1){
                            JSONObject object = json.getJSONObject("data");
                            // Requires both code 200 and statusCode 1; the three integers voice,
                            // vibration and disturb are then stored together in one call.
                            SharedPreferencesManager.getInstance().setSharedPreferences(OfflineActivity.this,object.getInt("voice"),object.getInt("vibration"),object.getInt("disturb"));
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

        getAsyncTask.execute(url);
    }

    /**
     * Keys rows by mobile number: when whereQuery returns null, it inserts a full row; otherwise
     * it closes the cursor and updates only the pwd column, leaving nickname, avatar, token and
     * signature as they were.
     */
    private void insertSql(int usid,String url,String name,String mobile,String poassword,String token,String sig){

        Cursor cursor = SQLUtil.getInstance().whereQuery("switch_user","mobile == ?",new String[]{mobile});
        if (cursor == null){
            ContentValues values = new ContentValues();
            values.put("usid",usid);
            values.put("url",url);
            values.put("nick",name);
            values.put("mobile",mobile);
            values.put("pwd",poassword);
            values.put("token",token);
            values.put("sig",sig);
            boolean is =  SQLUtil.getInstance().insert("switch_user",values);
            Log.e(TAG, "insertSql: "+is );
        }
        if (cursor != null){
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("pwd",poassword);
            SQLUtil.getInstance().update("switch_user",values,"mobile == ?",new String[]{mobile});
        }
    }
}
