/*
 * Drives the registration verification screen: the user enters an 11-digit mobile number, requests
 * a code, types the 6-digit code, ticks the agreement box and then moves on to
 * RegisterDetailsActivity. Requests go through AsyncHttpConnect with an HttpParam, and each reply
 * comes back to one of two HttpListener fields, one for sending the code and one for checking it.
 * The handler hndl updates shared state: message 1 re-enables clicks after the checkClick
 * throttle, and message 2 ticks the resend countdown kept in timer. Pending messages are cleared
 * in onDestroy.
 */
package com.elnero.cloud.activity.register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.UserProtocolActivity;
import com.elnero.cloud.activity.UserProtocolWebActivity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.view.StatusBarLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

//***********************************************************************
// 开通注册认证 页面
//***********************************************************************
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private StatusBarLayout barLayout;
    private Button next;//下一步
    private TextView spen;//使用条款
    private CheckBox checkBox;
    private TextView sendCode;

    /**
     * Seconds left before another code may be requested; the default 0 allows sending, and a
     * successful send sets it to 60.
     */
    private int timer;
    private EditText mobileInput;
    private EditText codeInput;

    /**
     * checkClick clears this flag, and message 1 on hndl sets it back 2 seconds later.
     */
    private boolean mIsClick = true;//是否快速点击 标记
    /**
     * Saved on Next so checkHttpListener can forward it as the "mobile" extra once the code is
     * accepted.
     */
    private String phone;
    private int isbox = 0;//传给注册信息界面的来源标记，box:1 是注册验证
    /**
     * Created on the thread that builds the activity, so its messages run there and may touch
     * views.
     */
    private Handler hndl = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                mIsClick = true;
            } else if (msg.what == 2) {
                // Each tick lowers timer by one, shows the seconds left and schedules the next
                // tick one second later. Starting from 60, the first tick shows 59 at once, and
                // the tick about 59 seconds later reaches 0, where the check below restores the
                // inputs in the same call. One further tick still arrives and only repeats that
                // reset.
                if (timer > 0) {
                    timer--;
                    sendCode.setText(timer + "s后重发");
                    hndl.sendEmptyMessageDelayed(2, 1000);
                }
                // At 0 the mobile field and the send button become focusable again and the button
                // shows the resend label.
                if (timer < 1) {
                    mobileInput.setFocusable(true);
                    mobileInput.setFocusableInTouchMode(true);
                    sendCode.setFocusable(true);
                    sendCode.setText("重新发送");
                }
            }
        }
    };

    /**
     * Handles the send-code reply. Only when the outer code is 200 and result.statusCode is 1 does
     * it lock the mobile field and send button and start the 60-second countdown. Any other
     * statusCode shows result.data as a toast, and any other outer code is ignored.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                // A malformed reply or a missing field throws JSONException, which is only logged,
                // so the screen stays as it was.
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        timer = 60;
                        mobileInput.setFocusable(false);
                        sendCode.setFocusable(false);
                        hndl.sendEmptyMessage(2);
                    } else {
                        ToastUtil.toastShortMessage(json.getString("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            ToastUtil.toastShortMessage(msg);
        }
    };

    /**
     * Handles the check-code reply without reading the outer code. A statusCode of 1 in result
     * opens RegisterDetailsActivity with the saved phone and isbox; anything else shows
     * result.data. onError leaves the screen unchanged.
     */
    private HttpListener checkHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject json = jsonObject.getJSONObject("result");
                if (json.getInt("statusCode") == 1) {
                    Intent intent = new Intent(RegisterActivity.this, RegisterDetailsActivity.class);
                    intent.putExtra("mobile", phone);
                    intent.putExtra("box", isbox);
                    startActivity(intent);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);

        // initView must run first, because spen() and the listener below use the views it looks
        // up.
        initView();
        spen();
        sendCode.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                String mobile = mobileInput.getText().toString();
                // Rejects any number that is not exactly 11 characters long; empty input fails the
                // same check.
                if ("".equals(mobile) || mobile.length() != 11) {
                    ToastUtil.toastShortMessage("请输入电话号码!");
                    return;
                }
                // A request goes out only when the throttle allows it and no countdown is running.
                // checkClick is evaluated first, so a tap made during the countdown still uses up
                // the 2-second throttle.
                if (checkClick() && timer < 1) {
                    getCode(mobile);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops pending throttle and countdown messages so that no tick updates the views of a
        // destroyed activity.
        hndl.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        barLayout = findViewById(R.id.register_bar);

        next = findViewById(R.id.register_next_step);
        spen = findViewById(R.id.register_spen);
        checkBox = findViewById(R.id.register_checkbox);
        sendCode = findViewById(R.id.register_auth_code);

        mobileInput = findViewById(R.id.register_mobile);
        codeInput = findViewById(R.id.register_code);

        // A click on the status bar's item closes the screen.
        barLayout.setOnItemClickListener(function -> finish());
        next.setOnClickListener(this);
    }

    /**
     * 判断是否高速连击
     */
    private boolean checkClick() {
        // The first call returns true and blocks further calls until message 1 arrives 2000 ms
        // later; calls in between return false.
        if (mIsClick) {
            mIsClick = false;
            hndl.sendEmptyMessageDelayed(1, 2000);
            return true;
        }
        return false;
    }

    /**
     * 设置使用条款/隐私政策/第三方服务和隐私 链接
     **/
    private void spen() {
        String protocolTitle = "传联使用条款";
        String privacyTitle = "隐私政策";
        String thirdPartyTitle = "第三方服务和隐私";
        SpannableString protocolSpan = new SpannableString(protocolTitle);
        SpannableString privacySpan = new SpannableString(privacyTitle);
        SpannableString thirdPartySpan = new SpannableString(thirdPartyTitle);

        // Flags 1, 2 and 3 tell FontSace which page a tapped link opens.
        ClickableSpan protocolClick = new FontSace(this, 1);
        ClickableSpan privacyClick = new FontSace(this, 2);
        ClickableSpan thirdPartyClick = new FontSace(this, 3);
        // Each span covers its whole title, from 0 to the title's length.
        protocolSpan.setSpan(protocolClick, 0, protocolTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacySpan.setSpan(privacyClick, 0, privacyTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        thirdPartySpan.setSpan(thirdPartyClick, 0, thirdPartyTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // setText resets the text before the spans are appended, so the line reads the prefix
        // followed by the three links separated by slashes.
        spen.setText("同意");
        spen.append(protocolSpan);
        spen.append("/");
        spen.append(privacySpan);
        spen.append("/");
        spen.append(thirdPartySpan);
        // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent highlight
        // hides the selection color when a link is pressed.
        spen.setMovementMethod(LinkMovementMethod.getInstance());
        spen.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_next_step:   //下一步
                String mo = mobileInput.getText().toString();
                String co = codeInput.getText().toString();
                // Checks run in order: mobile length 11, code length 6, then the agreement
                // checkbox. The first failure shows a toast, and no request is sent.
                if ("".equals(mo) || mo.length() != 11) {
                    ToastUtil.toastShortMessage("请先获取验证码!");
                } else if ("".equals(co) || co.length() != 6) {
                    ToastUtil.toastShortMessage("请输入验证码!");
                } else if (!checkBox.isChecked()) {
                    ToastUtil.toastShortMessage("请阅读并同意传联使用条款/隐私政策/第三方服务和隐私");
                } else {
                    // isbox and phone are stored before the request so checkHttpListener can read
                    // them when the reply arrives.
                    isbox = 1;
                    phone = mo;
                    checkCode(mo, co);
                }
                break;
        }
    }

    /**
     * 请求获取验证码数据
     **/
    private void getCode(String mobile) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/verify/code";
        param.param.add("mobile", mobile);
        param.param.add("scene", 1);
        param.httpListener = httpListener;
        // The reply reaches httpListener, which starts the countdown on success.
        asyncHttpConnect.execute(param);

    }

    /**
     * 请求验证验证码数据
     **/
    private void checkCode(String mobile, String code) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/check/code";
        param.param.add("mobile", mobile);
        param.param.add("code", code);
        param.param.add("scene", 1);
        param.httpListener = checkHttpListener;
        // The reply reaches checkHttpListener, which decides whether to move on to
        // RegisterDetailsActivity.
        asyncHttpConnect.execute(param);

    }

    /**
     * 使用条款/隐私政策/第三方服务和隐私 事件监听器
     **/
    class FontSace extends ClickableSpan {
        private Context context;
        private int flag;

        /**
         * The context is used only to build the intents; startActivity is called on the enclosing
         * activity.
         */
        public FontSace(Context c, int t) {
            this.context = c;
            this.flag = t;
        }

        @Override
        public void onClick(View v) {
            // Flags 1 and 2 open UserProtocolActivity with the flag as the "type" extra, flag 3
            // opens UserProtocolWebActivity with no extra, and any other value does nothing.
            switch (flag) {
                case 1:
                    Intent intent1 = new Intent(context, UserProtocolActivity.class);
                    intent1.putExtra("type", flag);
                    startActivity(intent1);
                    break;
                case 2:
                    Intent intent2 = new Intent(context, UserProtocolActivity.class);
                    intent2.putExtra("type", flag);
                    startActivity(intent2);
                    break;
                case 3:
                    Intent intent3 = new Intent(context, UserProtocolWebActivity.class);
                    startActivity(intent3);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // After the base method applies the default link styling, the link text is drawn in
            // the theme color and the underline is removed.
            ds.setColor(context.getResources().getColor(R.color.theme));
            ds.setUnderlineText(false);
        }
    }
}
