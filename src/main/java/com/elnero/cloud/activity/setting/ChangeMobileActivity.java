/*
 * Lets a logged-in user move their account to a new mobile number in three gated steps: retype the
 * current number, request an SMS code for the new number, then confirm with that code. The text
 * watcher unlocks the new-number and code fields only after the retyped number matches the stored
 * profile. A send tap goes through getCode to httpListener, which starts the Handler countdown and
 * enables the confirm button. Confirm goes through updateMobile to checkHttpListener, which saves
 * the new number locally and finishes with a result. The mIsClick flag and the timer field are
 * shared between the click handler, both listeners and the countdown.
 */
package com.elnero.cloud.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.RegularUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileActivity extends BaseActivity implements View.OnClickListener {

    private ImageView close; //关闭
    private TextView mobileText; //手机号码
    private EditText mobileInput; //原来手机号码
    private EditText newInput; //新手机号码
    private EditText codeInput; //验证码输入
    private TextView sendButton;
    private Button confirmButton;
    private TextView toastText;

    /**
     * Guards the send button: set false when a code request starts and back to true only on a
     * failed request, a network error or the end of the countdown, so repeated taps meanwhile send
     * nothing.
     */
    private boolean mIsClick = true;

    /**
     * Seconds left before a resend is allowed; set to 60 on a successful send and counted down by
     * handler.
     */
    private int timer; //倒计时时间

    //验证码重发倒计时
    private Handler handler = new Handler() {
        // Each what == 1 message takes one second off and re-posts itself after 1000 ms. From 60,
        // the first message shows 59 at once; about 59 seconds later the message that brings it to
        // 0 also falls into the reset branch below in the same call.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (timer > 0) {
                    timer--;
                    sendButton.setText(timer + "s后重发");
                    sendButton.setTextColor(getResources().getColor(R.color.theme_transparent));
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
                // Runs in the same call that reaches 0, so the resend state is restored without
                // waiting for the last delayed message, which then only repeats this reset.
                if (timer < 1) {
                    mIsClick = true;
                    newInput.setFocusableInTouchMode(true);
                    sendButton.setFocusable(true);
                    sendButton.setText("重新发送");
                    sendButton.setTextColor(getResources().getColor(R.color.theme));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_chang_mobile);
        initView();
        String mobile = MemberProfileUtil.getInstance().getMobile();
        // Shows only the first three digits, so "12345678901" becomes "123********".
        mobileText.setText(mobile.substring(0, 3) + "********");

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                if (!TextUtils.isEmpty(key)) {
                    // Compares only once exactly 11 characters are typed, so a partial number
                    // gives no error.
                    if (key.length() == 11) {
                        if (TextUtils.equals(key, MemberProfileUtil.getInstance().getMobile())) {
                            toastText.setText("更换手机号后，下次可直接使用新手机号码登录");
                            toastText.setTextColor(getResources().getColor(R.color.theme_text));
                            // Locks the verified number so it cannot be edited after the later
                            // fields are unlocked.
                            mobileInput.setEnabled(false);
                            newInput.setEnabled(true);
                            codeInput.setEnabled(true);
                            sendButton.setEnabled(true);
                            sendButton.setTextColor(getResources().getColor(R.color.theme));
                        } else {
                            // Clearing the field calls this watcher again with empty text, which
                            // the isEmpty check ignores, so the error text stays.
                            mobileInput.setText("");
                            toastText.setText("手机号验证错误");
                            toastText.setTextColor(getResources().getColor(R.color.red));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the pending countdown message so it does not touch views after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        close = findViewById(R.id.close_chang_mobile);
        mobileText = findViewById(R.id.chang_mobile_number);
        mobileInput = findViewById(R.id.chang_mobile_input);
        newInput = findViewById(R.id.chang_mobile_new_input);
        codeInput = findViewById(R.id.chang_mobile_code_input);
        sendButton = findViewById(R.id.chang_mobile_send);
        confirmButton = findViewById(R.id.chang_mobile_confirm);
        toastText = findViewById(R.id.chang_mobile_toast);

        // Everything after the old-number check starts disabled; the watcher enables the code
        // fields and getCode's success enables confirm.
        newInput.setEnabled(false);
        codeInput.setEnabled(false);
        sendButton.setEnabled(false);
        confirmButton.setEnabled(false);

        close.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.close_chang_mobile:
                finish();
                break;
            case R.id.chang_mobile_send: {
                String newMobile = newInput.getText().toString();
                // The number is checked before mIsClick, so an invalid number is rejected even
                // during a countdown.
                if (TextUtils.isEmpty(newMobile) || newMobile.length() != 11 || !RegularUtil.getInstance().isMobileNO(newMobile)) {
                    ToastUtil.toastShortMessage("手机号不正确");
                    return;
                }
                // Ignores the tap while a request or countdown is running; the flag is cleared
                // first so a second tap before the reply is dropped.
                if (mIsClick) {
                    mIsClick = false;
                    getCode(newMobile);
                }
            }
            break;
            case R.id.chang_mobile_confirm: {
                String code = codeInput.getText().toString();
                // Only the length is checked here; the server decides whether the code is right.
                if ("".equals(code) || code.length() != 6) {
                    ToastUtil.toastShortMessage("请输入正确的验证码");
                    return;
                }
                updateMobile(code);
            }
            break;
        }
    }

    /**
     * 获取验证码
     **/
    private void getCode(String mobile) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        // Posts the new number with scene 1; the reply is handled by httpListener.
        param.url = "http://203.0.113.10:9501/api/verify/code";
        param.param.add("mobile", mobile);
        param.param.add("scene", 1);
        param.httpListener = httpListener;
        asyncHttpConnect.execute(param);
    }

    /**
     * 更新手机号码
     **/
    private void updateMobile(String code) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/change/mobile";
        // Reads the number again from the field; newInput cannot take focus while the countdown
        // runs, so it matches the number the code was sent to until then.
        param.param.add("mobile", newInput.getText().toString());
        param.param.add("code", code);
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.httpListener = checkHttpListener;
        asyncHttpConnect.execute(param);
    }

    //获取验证码
    private HttpListener httpListener = new HttpListener() {

        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A code is counted as sent only when the outer code is 200 and the inner
                // statusCode is 1; any other outcome re-allows sending.
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        timer = 60;
                        // Freezes the new number and the send button until the countdown ends,
                        // when the handler makes them focusable again.
                        newInput.setFocusable(false);
                        sendButton.setFocusable(false);
                        confirmButton.setEnabled(true);
                        confirmButton.setBackground(getResources().getDrawable(R.drawable.blue_boder));
                        handler.sendEmptyMessage(1);
                    } else {
                        mIsClick = true;
                        // Shows the server's own message from the data field.
                        ToastUtil.toastShortMessage(json.getString("data"));
                    }
                } else {
                    mIsClick = true;
                    ToastUtil.toastShortMessage("获取验证码失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mIsClick = true;
                ToastUtil.toastShortMessage("获取验证码失败");
            }
        }

        @Override
        public void onError(String error) {
            mIsClick = true;
        }
    };

    //更新手机号码
    private HttpListener checkHttpListener = new HttpListener() {

        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject json = jsonObject.getJSONObject("result");
                // Only the inner statusCode is read; on success the local profile is updated
                // before finishing so the caller sees the new number.
                if (json.getInt("statusCode") == 1) {
                    confirmButton.setEnabled(false);
                    MemberProfileUtil.getInstance().updateMobile(newInput.getText().toString());
                    Intent intent = new Intent();
                    // SettingActivity refreshes its masked number on any returned result, so the
                    // 1000 code itself is not checked there.
                    setResult(1000, intent);
                    finish();
                } else {
                    ToastUtil.toastShortMessage(json.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toastShortMessage("更换手机号失败");
            }
        }

        @Override
        public void onError(String error) {
        }
    };
}
