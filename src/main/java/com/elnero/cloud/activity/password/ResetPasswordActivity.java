/*
 * Runs the first step of a password reset: the user asks for an SMS code for a phone number, then
 * submits that number and the code for checking. A send-code tap validates the number and calls
 * getCode. On success, httpListener locks the number field and starts a 60-second countdown driven
 * by messages to hndl. The next-step button only accepts the same number the code was sent to.
 * When checkCode's response reports success, checkHttpListener opens ResetPasswordSuccessActivity
 * with that number and closes this screen.
 */
package com.elnero.cloud.activity.password;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.view.StatusBarLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{

    private StatusBarLayout barLayout;
    private Button nextBtn;

    private EditText mobileInput;
    private EditText codeInput;
    private TextView sendCode;

    /**
     * Debounce flag for the send-code button. checkClick clears it, and hndl's message 1 sets it
     * back two seconds later.
     */
    private boolean mIsClick = true;
    /**
     * Seconds left before another code may be requested. A value of 0 or less means no countdown
     * is running. httpListener sets it to 60 after a successful send.
     */
    private int timer;

    /**
     * Number captured on the last send-code tap. It stays null until the first tap, so the
     * next-step check fails until a code has been requested.
     */
    private String phone;

    /**
     * Eleven digits, where the first is 1 and the second is 3–9. For example, "13912345678"
     * matches and "12912345678" does not.
     */
    private String regex = "^[1]([3-9])[0-9]{9}$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_activity);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops queued countdown and debounce messages so they cannot update views after the
        // activity is gone.
        hndl.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        barLayout = (StatusBarLayout)findViewById(R.id.reset_password_bar);
        nextBtn = (Button)findViewById(R.id.reset_password_next_step);
        mobileInput = (EditText)findViewById(R.id.reset_password_mobile);
        codeInput = (EditText)findViewById(R.id.reset_password_code);
        sendCode = (TextView)findViewById(R.id.reset_password_send_code);

        barLayout.setOnItemClickListener(function -> {
            finish();
        });
        nextBtn.setOnClickListener(this);
        sendCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reset_password_next_step:
                String mo = mobileInput.getText().toString();
                String co = codeInput.getText().toString();
                if(!isMobile(mo)){
                    ToastUtil.toastShortMessage("请输入手机号码!");
                    return;
                }

                // Rejects a number that was edited after the code was sent. With phone still null
                // this is always false, so the user is asked for the code first.
                if(!mo.equals(phone)){
                    ToastUtil.toastShortMessage("请先输入验证码!");
                    return;
                }

                // Only the length is checked here; whether the code is correct is decided by the
                // server in checkCode.
                if(co.length()!=6){
                    ToastUtil.toastShortMessage("验证码错误!");
                    return;
                }

                checkCode(mo,co);
                break;
            case R.id.reset_password_send_code:
                // Both gates must pass: the two-second debounce and no running countdown.
                // checkClick uses up the debounce even if the number then fails validation.
                if(checkClick() && timer<1) {
                    // Stored before validation, so an invalid number also replaces phone and makes
                    // the next step refuse until a valid send.
                    phone = mobileInput.getText().toString();
                    if(isMobile(phone)) getCode(phone);
                    else ToastUtil.toastShortMessage("电话号码不正确!");
                }
                break;
            default:
                break;
        }
    }

    private boolean isMobile(String mobile) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    private boolean checkClick() {
        if (mIsClick) {
            mIsClick = false;
            hndl.sendEmptyMessageDelayed(1, 2000);
            return true;
        }
        return false;
    }

    private Handler hndl= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                mIsClick = true;
            }else if(msg.what==2){
                // 60秒内禁止再次点击发送验证码及手机号输入框
                if(timer>0){
                    timer--;
                    sendCode.setText(timer+"s后重发");
                    hndl.sendEmptyMessageDelayed(2,1000);
                }

                // Checked separately after the decrement, so the same tick that takes timer from 1
                // to 0 also unlocks the inputs. Starting from 60, that happens on the 60th tick,
                // about a minute later.
                if(timer<1){
                    mobileInput.setEnabled(true);
                    sendCode.setEnabled(true);
                    sendCode.setText("重新发送");
                }
            }
        }
    };

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Success needs both the outer code 200 and result.statusCode 1. Any other outer
                // code is silently ignored.
                if(jsonObject.getInt("code") == 200){
                    JSONObject json = jsonObject.getJSONObject("result");
                    if(json.getInt("statusCode") == 1){
                        timer = 60;
                        sendCode.setEnabled(false);
                        // Locking the number field keeps it equal to phone while the code is
                        // valid. Message 2 is sent at once, so the label shows 59s immediately.
                        mobileInput.setEnabled(false);
                        hndl.sendEmptyMessage(2);
                    }else{
                        ToastUtil.toastShortMessage(json.getString("data"));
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

    private HttpListener checkHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                // Unlike httpListener, this reads result directly without checking the outer code.
                JSONObject json = new JSONObject(data).getJSONObject("result");
                if(json.getInt("statusCode") == 1){
                    Intent intent = new Intent(ResetPasswordActivity.this,ResetPasswordSuccessActivity.class);
                    // Passes the number the code was verified for, which the next screen uses to
                    // look up the account.
                    intent.putExtra("mobile",phone);
                    startActivity(intent);
                    finish();
                }else{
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

    private void getCode(String mobile){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/verify/code";
        param.param.add("mobile",mobile);
        param.param.add("scene",2);
        param.httpListener = httpListener;
        asyncHttpConnect.execute(param);
    }

    /**
     * Sends the same scene value, 2, as getCode, together with the number and the six-character
     * code.
     */
    private void checkCode(String mobile,String code){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/check/code";
        param.param.add("mobile",mobile);
        param.param.add("code",code);
        param.param.add("scene",2);
        param.httpListener = checkHttpListener;
        asyncHttpConnect.execute(param);
    }

}
