/*
 * Lets a newly registered user set a password and then signs them in automatically. onCreate takes
 * the registration token and account number from the intent and loads the saved account list from
 * the userAccount preferences. A valid password is posted with the token; one second after a
 * successful reply, login posts the account number with the confirmed password. The login listener
 * stores the profile, moves this account to the head of the saved list, then starts the IM login
 * and fetches notification settings; MainActivity opens only after the IM login succeeds.
 */
package com.elnero.cloud.activity.register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.LoginActivity;
import com.elnero.cloud.activity.MainActivity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.bean.LoginPopWindowBean;
import com.elnero.cloud.push.PushManagerUtil;
import com.elnero.cloud.push.ThirdPushTokenMgr;
import com.elnero.commonality.bean.MemberProfileBean;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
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

public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {
    private ImageView close;
    private Button success;
    private EditText password, confirmPassword;
    private CheckBox eye;
    private TextView chuanlian;

    private String token;
    private String chuanlianStr;
    /**
     * Password of the latest login request, kept so the login listener can store it in the saved
     * profile.
     */
    private String pwd;


    private SharedPreferences sharedPreferences;
    /**
     * Replaced in onCreate by the list read from preferences; a successful login puts the current
     * account at its head and writes it back.
     */
    private LinkedList<LoginPopWindowBean> accountList = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_success);
        initView();

        sharedPreferences = getSharedPreferences("userAccount", MODE_PRIVATE);
        // 登录账号集合
        accountList = SharedPreferenceUtils.getListData(sharedPreferences, "userAccount", LoginPopWindowBean.class);
        if (accountList != null && accountList.size() != 0) {
            // Sorted by LoginPopWindowBean's own ordering; empty or null lists are left as they
            // are.
            Collections.sort(accountList);
        }

        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        chuanlianStr = intent.getStringExtra("chuanlian");
        chuanlian.setText("传联号:" + chuanlianStr);

        // Toggles visibility of the first password field only, and only when it has text;
        // setSelection puts the cursor back at the end after the transformation changes.
        eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (password.length() > 0) {
                        password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        password.setSelection(password.length());
                    }
                } else {
                    if (password.length() > 0) {
                        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        password.setSelection(password.length());
                    }
                }
            }
        });
    }

    private void initView() {
        close = findViewById(R.id.close_register_success);
        success = findViewById(R.id.register_success_login);
        password = findViewById(R.id.register_success_password);
        confirmPassword = findViewById(R.id.register_success_confirm_password);
        eye = findViewById(R.id.register_success_status);
        chuanlian = findViewById(R.id.register_success_chuanlian);

        close.setOnClickListener(this);
        success.setOnClickListener(this);
        // Clicks on eye reach onClick but match no case; visibility is driven by the
        // checked-change listener.
        eye.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_register_success:
                finish();
                break;
            case R.id.register_success_login:
                String pwd = password.getText().toString();
                String con = confirmPassword.getText().toString();
                // 密码 6 ~ 12位
                if (pwd.length() < 6 || pwd.length() > 12) {
                    ToastUtil.toastShortMessage("密码长度不规范!");
                    return;
                }
                if (!pwd.equals(con)) {
                    ToastUtil.toastShortMessage("两次密码不一致");
                    return;
                }

                // Both values are sent; the confirmation goes out as notpassword.
                setPassword(pwd, con);
                break;
        }
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {

            try {
                JSONObject json = new JSONObject(data).getJSONObject("result");
                if (json.getInt("statusCode") == 1) {
                    ToastUtil.toastShortMessage(json.getString("data"));
                    // After 1000 ms, login runs with the account number and the confirm field's
                    // text at that moment; LOGIN_REQUEST_KEY is set to the account number first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoginActivity.LOGIN_REQUEST_KEY = chuanlianStr;
                            String con = confirmPassword.getText().toString();
                            login(chuanlianStr, con);
                        }
                    }, 1000);
                } else {
                    ToastUtil.toastShortMessage(json.getString("data"));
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
     * 设置密码
     */
    private void setPassword(String password, String confirm) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/set/password";
        param.param.add("token", token);
        param.param.add("password", password);
        param.param.add("notpassword", confirm);
        param.httpListener = httpListener;
        asyncHttpConnect.execute(param);
    }

    private void login(String account, String password) {
        // Stored before the request so loginhttpListener can attach it to the saved profile.
        pwd = password;
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/login";
        param.param.add("account", account);
        param.param.add("password", password);

        param.httpListener = loginhttpListener;
        asyncHttpConnect.execute(param);
    }

    private HttpListener loginhttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {

            try {
                JSONObject json = new JSONObject(data).getJSONObject("result");
                if (json.getInt("statusCode") == 1) {
                    JSONObject js = json.getJSONObject("data");
                    // isIm must be above 0; otherwise the loader closes and a login failure
                    // message is shown, even though statusCode was 1.
                    int isIm = js.getInt("isIm");
                    if (isIm > 0) {
                        MemberProfileBean sharedPreferencesBean = new Gson().fromJson(js.toString(), MemberProfileBean.class);
                        if (null != sharedPreferencesBean) {
                            // The password is added locally from pwd before the profile is stored.
                            sharedPreferencesBean.setPassword(pwd);

                            // 保存用户信息
                            MemberProfileUtil.getInstance().insertUserInfo(sharedPreferencesBean);
                            LoginPopWindowBean windowBean = new LoginPopWindowBean();
                            windowBean.setAccount(sharedPreferencesBean.getHandNum());
                            windowBean.setUrl(sharedPreferencesBean.getHeadImgUrl());
                            windowBean.setInsertTime(System.currentTimeMillis());
                            // 当登录新账号与列表中账号相同时，先删除原账号，将新账号添加至第一
                            for (LoginPopWindowBean bean : accountList) {
                                if (TextUtils.equals(windowBean.getAccount(), bean.getAccount())) {
                                    accountList.remove(bean);
                                    break;
                                }
                            }
                            // The current account always ends at the head and the whole list is
                            // rewritten to preferences.
                            accountList.addFirst(windowBean);
                            SharedPreferenceUtils.putData(sharedPreferences, "userAccount", accountList);
                        }
                        // The IM login and the settings request start together; only the IM
                        // callback leads to MainActivity.
                        imLogin("" + sharedPreferencesBean.getUserId(), sharedPreferencesBean.getImUserSign());
                        getSetting(sharedPreferencesBean.getToken());
                    } else {
                        LoaderUtils.closeLoader();
                        ToastUtil.toastShortMessage("登录失败!");
                    }
                } else {
                    LoaderUtils.closeLoader();
                    ToastUtil.toastShortMessage(json.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LoaderUtils.closeLoader();
                ToastUtil.toastShortMessage("登录失败!");
            }
        }

        @Override
        public void onError(String msg) {
            // The loader and message are handled inside runOnUiThread so they run on the UI
            // thread.
            RegisterSuccessActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoaderUtils.closeLoader();
                    ToastUtil.toastShortMessage("网络超时...");
                }
            });
        }
    };

    private void imLogin(String account, String usersig) {
        // The user id is turned into a string for the IM account; on error the loader closes and
        // the user stays on this screen.
        TUIKit.login(account, usersig, new IUIKitCallBack() {
            @Override
            public void onError(String module, final int code, final String desc) {
                LoaderUtils.closeLoader();
            }

            @Override
            public void onSuccess(Object data) {
                LoaderUtils.closeLoader();
                // 标记已登录
                ThirdPushTokenMgr.getInstance().setIsLogin(true);
                // 注册推送
                PushManagerUtil.registerPush(RegisterSuccessActivity.this);
                // goMain also finishes this activity, so back navigation does not return to the
                // password step.
                goMain();
            }
        });
    }

    private void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void getSetting(String token) {
        // The token from the login reply is appended as a query parameter.
        String url = "http://203.0.113.10:9501/api/user/app/setting?token=" + token;
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                // An empty body is ignored; settings are saved only when code is 200 and
                // result.statusCode is 1, otherwise nothing is stored.
                if ("".equals(data)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        JSONObject json = jsonObject.getJSONObject("result");
                        if (json.getInt("statusCode") == 1) {
                            JSONObject object = json.getJSONObject("data");
                            // 保存提醒设置
                            SharedPreferencesManager.getInstance().setSharedPreferences(
                                    RegisterSuccessActivity.this,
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
}
