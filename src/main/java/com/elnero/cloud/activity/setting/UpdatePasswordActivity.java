/*
 * Lets the signed-in user change the login password. A tap on the submit button checks the three
 * inputs locally. update() then posts them with the session token and disables the button, and
 * httpListener turns the button back on when a reply or an error arrives. On success the new
 * password, kept in a field between those two steps, replaces the saved one,
 * MemberProfileUtil.getUserInfo() is called, and the screen closes.
 */
package com.elnero.cloud.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.Commons;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码：原密码 + 两次新密码（6-12 位）
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldInput;
    private EditText newInput;
    private EditText confirmInput;
    private Button button;
    /**
     * New password of the request in flight, set by update() so that onPostData saves exactly what
     * was sent even if the input is edited while the request runs.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_password_activity);
        LinearLayout close = findViewById(R.id.close_update_password);
        oldInput = findViewById(R.id.update_password_old);
        newInput = findViewById(R.id.update_password_new);
        confirmInput = findViewById(R.id.update_password_confirm);
        button = findViewById(R.id.update_password_button);
        close.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_update_password:
                finish();
                break;
            case R.id.update_password_button:
                String old = oldInput.getText().toString();
                String pwd = newInput.getText().toString();
                String confirm = confirmInput.getText().toString();
                // The checks run in order and stop at the first failure; the old password is only
                // checked for being non-empty, never for length.
                if (TextUtils.isEmpty(old)) {
                    ToastUtil.toastShortMessage("请输入原密码");
                    return;
                }
                // Length must be 6 to 12 characters inclusive: 5 or 13 characters are rejected, 6
                // and 12 pass. The confirm field needs no length check of its own because it must
                // equal this one next.
                if (pwd.length() < 6 || pwd.length() > 12) {
                    ToastUtil.toastShortMessage("密码长度不规范!");
                    return;
                }
                if (!TextUtils.equals(pwd, confirm)) {
                    ToastUtil.toastShortMessage("两次密码不一致");
                    return;
                }
                update(old, pwd, confirm);
                break;
            default:
                break;
        }
    }

    private void update(String old, String pwd, String confirm) {
        password = pwd;
        // Disabled so repeated taps cannot send a second request; both listener callbacks turn it
        // back on.
        button.setEnabled(false);
        HttpParam param = new HttpParam();
        param.url = Commons.UPDATEPASSWORD;
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("oldPassword", old);
        param.param.add("password", pwd);
        // The confirmation is sent to the server as well, under the key notpassword.
        param.param.add("notpassword", confirm);
        param.httpListener = httpListener;
        new AsyncHttpConnect().execute(param);
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            button.setEnabled(true);
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject result = jsonObject.getJSONObject("result");
                // Success needs both the top-level code 200 and result.statusCode 1. A missing
                // result object or key throws JSONException and ends in the generic failure toast
                // below.
                if (jsonObject.getInt("code") == 200 && result.getInt("statusCode") == 1) {
                    // 自动登录用保存的密码，一并更新
                    getSharedPreferences("clwl_user", Context.MODE_PRIVATE).edit().putString("password", password).commit();
                    MemberProfileUtil.getInstance().getUserInfo();
                    ToastUtil.toastShortMessage("密码修改成功");
                    finish();
                } else {
                    // On a refusal, the server's own message from result.data is shown as is.
                    ToastUtil.toastShortMessage(result.getString("data"));
                }
            } catch (JSONException e) {
                ToastUtil.toastShortMessage("修改失败");
            }
        }

        @Override
        public void onError(String msg) {
            button.setEnabled(true);
            ToastUtil.toastShortMessage("网络超时...");
        }
    };
}
