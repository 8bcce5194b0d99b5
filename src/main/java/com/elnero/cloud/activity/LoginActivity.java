/*
 * Runs the login screen. It checks the typed account and password, sends them to the login
 * endpoint and, when the reply reports success with a positive isIm flag, stores the member
 * profile and saves the account in a recent-accounts list. It then logs into TUIKit and fetches
 * the app settings with the returned token. Only the IM login success callback opens MainActivity,
 * and each failure path shown closes the loader and re-enables the login button. The
 * recent-accounts list in accountList is saved under the "userAccount" key of the private
 * "userAccount" preferences and is shared by the dropdown popup, its select and remove callbacks,
 * and the login reply handler.
 */
package com.elnero.cloud.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.password.ResetPasswordActivity;
import com.elnero.cloud.activity.register.RegisterActivity;
import com.elnero.cloud.adapter.LoginPopWindowAdapter;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.bean.LoginPopWindowBean;
import com.elnero.cloud.db.SQLUtil;
import com.elnero.cloud.push.PushManagerUtil;
import com.elnero.cloud.push.ThirdPushTokenMgr;
import com.elnero.commonality.bar.StatusBarUtil;
import com.elnero.commonality.bean.MemberProfileBean;
import com.elnero.commonality.popwindow.CustomPopWindow;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.NetworkUtils;
import com.elnero.commonality.utils.SharedPreferencesManager;
import com.google.gson.Gson;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.SharedPreferenceUtils;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目前App登录会调用IM登录
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginPopWindowAdapter.OnSelectedListener {

    private String TAG = LoginActivity.class.getName();
    private Button login_button;
    /**
     * Password of the latest login attempt, kept by login so the asynchronous reply handler can
     * attach it to the profile and the switch_user row.
     */
    private String pwd;
    /**
     * Static, so it is shared across instances; when non-empty, onCreate puts it into the account
     * field after initView has already prefilled the saved account, so this value wins.
     */
    public static String LOGIN_REQUEST_KEY;
    private TextView spanText;
    private EditText usersInput;
    private EditText passwordInput;
    private LinearLayout down;
    /**
     * Recent accounts, reloaded from preferences in initView and on every dropdown click, then
     * ordered by Collections.sort using LoginPopWindowBean's own ordering.
     */
    private LinkedList<LoginPopWindowBean> accountList = new LinkedList<>();
    private SharedPreferences sharedPreferences;
    /**
     * The adapter and the popup are created only when the dropdown is opened, and onSelected and
     * onRemove use them afterwards.
     */
    private LoginPopWindowAdapter adapter;
    private CustomPopWindow customPopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        // initView must run before the LOGIN_REQUEST_KEY check, because it binds usersInput and
        // may already fill it from the saved list.
        initView();
        if (!TextUtils.isEmpty(LOGIN_REQUEST_KEY)) {
            usersInput.setText(LOGIN_REQUEST_KEY);
        }
        spen();
    }

    private void initView() {
        login_button = findViewById(R.id.login_button);
        spanText = findViewById(R.id.login_span);
        usersInput = findViewById(R.id.login_user);
        passwordInput = findViewById(R.id.login_password);
        down = findViewById(R.id.login_user_down);

        // Saved accounts are read as a list of LoginPopWindowBean from the same key that the login
        // handler and onRemove write to.
        sharedPreferences = getSharedPreferences("userAccount", Context.MODE_PRIVATE);
        accountList = SharedPreferenceUtils.getListData(sharedPreferences, "userAccount", LoginPopWindowBean.class);
        if (accountList != null && accountList.size() != 0) {
            // After sorting, the first entry prefills the account field, and the cursor is placed
            // after its last character.
            Collections.sort(accountList);
            usersInput.setText(accountList.get(0).getAccount());
            usersInput.setSelection(usersInput.length());
        }
        login_button.setOnClickListener(this);
        down.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                // Empty account or password stops here with a toast before any network check, so
                // no request is sent for blank input.
                String useraccount = usersInput.getText().toString();
                String pwd = passwordInput.getText().toString();
                if (TextUtils.isEmpty(useraccount)) {
                    ToastUtil.toastShortMessage("账号不可为空！");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.toastShortMessage("密码不可为空！");
                    return;
                }
                if (NetworkUtils.hasNetWorkConnection(LoginActivity.this)) {
                    LoaderUtils.loader(this, "正在登陆...");
                    login(useraccount, pwd);
                    // The button stays disabled until a login or IM error path re-enables it,
                    // which blocks a second submission while a request is in flight.
                    login_button.setEnabled(false);
                } else {
                    Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.login_user_down:
                // Reloads from preferences each time, so removals saved by onRemove are reflected;
                // an empty saved list shows no popup.
                accountList = SharedPreferenceUtils.getListData(sharedPreferences, "userAccount", LoginPopWindowBean.class);
                if (accountList.size() == 0) return;
                // Both fields' soft keyboards are hidden before the popup appears, so the dropdown
                // is not drawn under the keyboard.
                InputMethodManager imm = (InputMethodManager) usersInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(usersInput.getApplicationWindowToken(), 0);
                }

                InputMethodManager inputMethodManager = (InputMethodManager) passwordInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(passwordInput.getApplicationWindowToken(), 0);
                }
                Collections.sort(accountList);
                View contentView = LayoutInflater.from(this).inflate(R.layout.login_popwindow, null);
                ListView listView = (ListView) contentView.findViewById(R.id.login_popwindow_item);
                adapter = new LoginPopWindowAdapter(this, accountList);
                listView.setAdapter(adapter);
                adapter.setSelectedListener(this);

                // The popup is anchored below the account field with a vertical offset of 20, and
                // its list reports picks and removals back through onSelected and onRemove.
                customPopWindow = new CustomPopWindow.PopupWindowBuilder(this).setView(contentView)
                        .create()// 创建PopupWindow
                        .showAsDropDown(usersInput, 0, 20);
                break;
        }
    }

    /**
     * finish removes the login screen, so pressing Back from MainActivity does not return here.
     */
    private void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sends account and password as request parameters through AsyncHttpConnect; the reply is
     * handled by httpListener, not by this method.
     */
    private void login(String account, String password) {
        this.pwd = password;
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.1:9501/api/user/login";
        param.param.add("account", account);
        param.param.add("password", password);
        param.httpListener = httpListener;
        asyncHttpConnect.execute(param);
    }

    private void imLogin(String account, String usersig) {
        TUIKit.login(account, usersig, new IUIKitCallBack() {
            @Override
            public void onError(String module, int code, String desc) {
                LoaderUtils.closeLoader();
                String toast = "登录失败!";
                // Error code 6206 gets its own toast text; any other code shows the generic login
                // failure message.
                if (code == 6206) {
                    toast = "用户签名过期！";
                }
                ToastUtil.toastShortMessage(toast);
                login_button.setEnabled(true);
            }

            @Override
            public void onSuccess(Object data) {
                LoaderUtils.closeLoader();
                // On IM success, the push token manager is marked as logged in and push is
                // registered before MainActivity is opened.
                ThirdPushTokenMgr.getInstance().setIsLogin(true);
                PushManagerUtil.registerPush(LoginActivity.this);
                goMain();
            }
        });
    }

    /**
     * Expects a body shaped like {"result":{"statusCode":n,"data":...}}. statusCode 1 with
     * data.isIm above 0 continues the login; isIm of 0 or below shows a generic failure; any other
     * statusCode shows result.data as the toast text; a parse failure shows the network toast.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject json = new JSONObject(data).getJSONObject("result");
                int state = json.getInt("statusCode");
                if (state == 1) {
                    JSONObject js = json.getJSONObject("data");
                    int status = js.getInt("isIm");
                    if (status > 0) {
                        // Gson maps the data object onto MemberProfileBean; the password is then
                        // taken from pwd and not from the reply.
                        MemberProfileBean sharedPreferencesBean = new Gson().fromJson(js.toString(), MemberProfileBean.class);
                        if (sharedPreferencesBean != null) {
                            sharedPreferencesBean.setPassword(pwd);

                            // 用户登录成功之后更新本地数据库信息
                            MemberProfileUtil.getInstance().insertUserInfo(sharedPreferencesBean);
                            // Writes or refreshes the switch_user row keyed by the mobile number,
                            // using the profile fields and the typed password.
                            insertSql(sharedPreferencesBean.getUserId(), sharedPreferencesBean.getHeadImgUrl(), sharedPreferencesBean.getNickName(),
                                    sharedPreferencesBean.getMobile(), pwd, sharedPreferencesBean.getToken(), sharedPreferencesBean.getImUserSign());

                            LoginPopWindowBean loginPopWindowBean = new LoginPopWindowBean();
                            // The saved entry uses the profile's handNum as its account, which is
                            // not necessarily the text the user typed; a missing head image URL is
                            // stored as an empty string.
                            loginPopWindowBean.setAccount(sharedPreferencesBean.getHandNum());
                            loginPopWindowBean.setUrl(TextUtils.isEmpty(sharedPreferencesBean.getHeadImgUrl()) ? "" : sharedPreferencesBean.getHeadImgUrl());
                            loginPopWindowBean.setInsertTime(System.currentTimeMillis());

                            // Removes any older entry with the same account and then adds the new
                            // one at the head. For example, [B, A] after logging in as A becomes
                            // [A, B]. The loop breaks right after remove, because continuing a
                            // for-each over a LinkedList after removing from it would throw
                            // ConcurrentModificationException.
                            for (LoginPopWindowBean bean : accountList) {
                                if (TextUtils.equals(loginPopWindowBean.getAccount(), bean.getAccount())) {
                                    accountList.remove(bean);
                                    break;
                                }
                            }
                            accountList.addFirst(loginPopWindowBean);
                            SharedPreferenceUtils.putData(sharedPreferences, "userAccount", accountList);
                        }
                        // The IM login takes the numeric userId as a string, and the settings
                        // request is started right after it with the session token.
                        imLogin("" + sharedPreferencesBean.getUserId(), sharedPreferencesBean.getImUserSign());
                        getSetting(sharedPreferencesBean.getToken());

                    } else {
                        LoaderUtils.closeLoader();
                        login_button.setEnabled(true);
                        ToastUtil.toastShortMessage("登录失败!");
                    }
                } else {
                    LoaderUtils.closeLoader();
                    login_button.setEnabled(true);
                    ToastUtil.toastShortMessage(json.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LoaderUtils.closeLoader();
                login_button.setEnabled(true);
                ToastUtil.toastShortMessage("请检查网络");
            }
        }

        @Override
        public void onError(String msg) {
            LoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    login_button.setEnabled(true);
                    LoaderUtils.closeLoader();
                    ToastUtil.toastShortMessage("网络超时...");
                }
            });

        }
    };

    /**
     * Fetches per-user notification settings; an empty body is ignored and onError does nothing,
     * so a failure here never affects the login flow.
     */
    private void getSetting(String token) {
        String url = "http://203.0.113.1:9501/api/user/app/setting?token=" + token;
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                if ("".equals(data)) return;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only a top-level code of 200 together with result.statusCode of 1 stores the
                    // voice, vibration and disturb integers from result.data.
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject json = jsonObject.getJSONObject("result");
                        int status = json.getInt("statusCode");
                        if (status == 1) {
                            JSONObject object = json.getJSONObject("data");
                            SharedPreferencesManager.getInstance().setSharedPreferences(LoginActivity.this,
                                    object.getInt("voice"),
                                    object.getInt("vibration"),
                                    object.getInt("disturb"));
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
     * Keeps one switch_user row per mobile number. When whereQuery returns null, the code treats
     * it as no existing row and inserts every field; otherwise it closes the cursor and updates
     * only pwd for that mobile.
     */
    private void insertSql(int usid, String url, String nick, String mobile, String pwd, String token, String sig) {
        Cursor cursor = SQLUtil.getInstance().whereQuery("switch_user", "mobile == ?", new String[]{mobile});
        if (null == cursor) {
            ContentValues values = new ContentValues();
            values.put("usid", usid);
            values.put("url", url);
            values.put("nick", nick);
            values.put("mobile", mobile);
            values.put("pwd", pwd);
            values.put("token", token);
            values.put("sig", sig);
            boolean is = SQLUtil.getInstance().insert("switch_user", values);
            Log.e(TAG, "insertSql: " + is);
        } else {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("pwd", pwd);
            SQLUtil.getInstance().update("switch_user", values, "mobile == ?", new String[]{mobile});
        }

    }

    /**
     * Builds the "forget password | register now" text from two clickable spans; flag 1 opens
     * password reset and flag 2 opens registration.
     */
    private void spen() {
        String forgetText = "忘记密码";
        String registerText = "立即注册";
        SpannableString forgetSpan = new SpannableString(forgetText);
        SpannableString registerSpan = new SpannableString(registerText);
        ClickableSpan forgetClick = new FontSace(this, 1);
        ClickableSpan registerClick = new FontSace(this, 2);
        forgetSpan.setSpan(forgetClick, 0, forgetText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerSpan.setSpan(registerClick, 0, registerText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.append(forgetSpan);
        spanText.append("　|　");
        spanText.append(registerSpan);
        // LinkMovementMethod is what lets the spans receive taps, and the transparent highlight
        // hides the press background behind the tapped span.
        spanText.setMovementMethod(LinkMovementMethod.getInstance());
        spanText.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Clickable span whose flag chooses the activity it opens; it is drawn in white with no
     * underline.
     */
    class FontSace extends ClickableSpan {
        private Context context;
        private int flag;

        public FontSace(Context c, int t) {
            this.context = c;
            this.flag = t;
        }

        @Override
        public void onClick(View view) {

            Intent intent = null;

            // The switch only covers flags 1 and 2, which are the only values spen passes.
            switch (flag) {
                case 1:
                    intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                    break;
                case 2:
                    intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    break;
            }
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.white));    //设置文字颜色
            ds.setUnderlineText(false);      //去掉下划线
        }
    }


    @Override
    public void onSelected(String account) {
        // Closes the popup and fills the account field with the chosen account, placing the cursor
        // after its last character.
        customPopWindow.dissmiss();
        this.usersInput.setText(account);
        usersInput.setSelection(usersInput.length());
    }

    @Override
    public void onRemove(String account) {
        // Clears the account field when it currently shows the removed account, so a deleted
        // account does not stay prefilled.
        if (TextUtils.isEmpty(account)) return;
        String accountInput = usersInput.getText().toString();
        if (!TextUtils.isEmpty(accountInput) && TextUtils.equals(accountInput, account)) {
            usersInput.setText("");
        }
        // Deletes by index rather than with a for-each loop, then refreshes the popup list and
        // saves the shortened list back to preferences.
        for (int i = 0; i < accountList.size(); i++) {
            LoginPopWindowBean bean = accountList.get(i);
            if (TextUtils.equals(account, bean.getAccount())) {
                accountList.remove(i);
            }
        }
        adapter.notifyDataSetChanged();
        SharedPreferenceUtils.putData(sharedPreferences, "userAccount", accountList);
    }
}
