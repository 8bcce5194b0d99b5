/*
 * Lets the user remove their real-name authentication with either the payment password or an SMS
 * code, typed into one six-character field. The password button fades in the input row and hides
 * the code option, while the code button asks for confirmation, requests a code and, on success,
 * hides the password option instead. The unbind button's path depends on whether the code button
 * is still visible: if it is, the text is checked as an SMS code and, once accepted, unbind is
 * sent without a password; otherwise the text is sent as the payment password. The unbind button
 * can be enabled only when the "isValiated" intent extra is 1, and a successful unbind flags
 * FourFragment for refresh, returns result 200 and closes.
 */
package com.elnero.cloud.activity.authentication;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.fragment.FourFragment;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.SendVerificationCode;
import com.elnero.commonality.view.TitleBarView;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证解绑页
 */
public class AuthenticationRelieveActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarView titleBarView;
    //验证码/密码按钮
    private Button codeBackground, passwordBackground, button;
    //密码/验证码输入框
    private EditText editText;
    //头部提示
    private TextView hintText;
    private View line;
    private LinearLayout inputBackground;
    //验证码是否已发送
    private boolean isCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_relieve);
        initView();
        // A missing extra reads as 0, so the button stays disabled; initView already disabled it,
        // and this adds the faded background.
        if (getIntent().getIntExtra("isValiated", 0) != 1) {
            button.setEnabled(false);
            button.setBackground(getResources().getDrawable(R.drawable.red_boder_tran));
        }
        titleBarView.setLeftIcon(R.drawable.goback);
        titleBarView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The extra is read again on each edit, so exactly six characters enable the
                // button only when it is 1; with the extra at 1, typing the sixth digit enables it
                // and a seventh disables it again.
                if (s.length() == 6 && getIntent().getIntExtra("isValiated", 0) == 1) {
                    button.setEnabled(true);
                    button.setBackground(getResources().getDrawable(R.drawable.red_boder));
                } else {
                    button.setEnabled(false);
                    button.setBackground(getResources().getDrawable(R.drawable.red_boder_tran));
                }
            }
        });
    }

    //初始化控件
    private void initView() {
        titleBarView = findViewById(R.id.authentication_relieve_title);
        button = findViewById(R.id.authentication_relieve_unBinding);
        passwordBackground = findViewById(R.id.authentication_relieve_password);
        codeBackground = findViewById(R.id.authentication_relieve_code);
        inputBackground = findViewById(R.id.authentication_relieve_input_bg);
        hintText = findViewById(R.id.authentication_relieve_input_hint);
        editText = findViewById(R.id.authentication_relieve_input_et);
        line = findViewById(R.id.authentication_relieve_code_line);

        //输入框透明
        inputBackground.setAlpha(0);
        //解绑按钮不可用
        button.setEnabled(false);

        button.setOnClickListener(this);
        passwordBackground.setOnClickListener(this);
        codeBackground.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.authentication_relieve_code:
                SendVerificationCode.getInstance()
                        .sendDialog(this,
                                "您的账号已绑定手机号，可以通过短信验证码解除认证，是否发送验证码到手机号",
                                MemberProfileUtil.getInstance().getMobile(),
                                new SendVerificationCode.SendDialogConfirmListener() {
                                    @Override
                                    public void onConfirm(boolean confirm) {
                                        if (confirm) {
                                            getCode(MemberProfileUtil.getInstance().getMobile());
                                        }
                                    }
                                });
                break;
            case R.id.authentication_relieve_password:
                showInput(true);
                break;
            case R.id.authentication_relieve_unBinding:
                String code = editText.getText().toString();
                // Returns with no message for empty input or input that is not six characters
                // long.
                if (TextUtils.isEmpty(code) || code.length() != 6) {
                    return;
                }
                // The code button stays visible after a code was requested, because
                // showInput(false) fades out only the password button. After showInput(true) it
                // becomes GONE only when its 500 ms fade ends, so until then this branch still
                // treats the text as a code.
                if (codeBackground.getVisibility() == View.VISIBLE) {
                    checkCode(code);
                } else {
                    unBind(code);
                }
                break;
        }
    }

    //动画 验证码/密码 切换
    private void showInput(boolean byPassword) {
        // Fades the unused option and the divider line to alpha 0 over 500 ms and sets them GONE
        // in the end callback, then shows the input row and fades it to alpha 1. Visibility is
        // checked first, so a view already GONE is left alone and the row is faded in only while
        // it is GONE.
        if (byPassword) {
            hintText.setText("输入传联支付密码完成解绑:");
            if (codeBackground.getVisibility() == View.VISIBLE) {
                codeBackground.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        codeBackground.setVisibility(View.GONE);
                    }
                });
            }
            if (line.getVisibility() == View.VISIBLE) {
                line.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        line.setVisibility(View.GONE);
                    }
                });
            }
            if (inputBackground.getVisibility() == View.GONE) {
                inputBackground.setVisibility(View.VISIBLE);
                // Clears the listener on this view's animator, so no end callback runs when the
                // fade-in ends.
                inputBackground.animate().alpha(1).setDuration(500).setListener(null);
            }
        } else {
            hintText.setText("输入验证码完成解绑:");
            if (passwordBackground.getVisibility() == View.VISIBLE) {
                passwordBackground.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        passwordBackground.setVisibility(View.GONE);
                    }
                });
            }
            if (line.getVisibility() == View.VISIBLE) {
                line.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        line.setVisibility(View.GONE);
                    }
                });
            }
            if (inputBackground.getVisibility() == View.GONE) {
                inputBackground.setVisibility(View.VISIBLE);
                inputBackground.animate().alpha(1).setDuration(500).setListener(null);
            }
        }
    }

    //获取短信验证码
    private void getCode(String mobile) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/verify/code";
        param.param.add("mobile", mobile);
        param.param.add("scene", 2);
        param.httpListener = codeHttpListener;
        asyncHttpConnect.execute(param);
    }

    //短信验证码校验
    private void checkCode(String code) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/check/code";
        // Uses the profile's mobile number and scene 2, the same values getCode sends.
        param.param.add("mobile", MemberProfileUtil.getInstance().getMobile());
        param.param.add("code", code);
        param.param.add("scene", 2);
        param.httpListener = checkHttpListener;
        asyncHttpConnect.execute(param);
    }

    //解除认证
    private void unBind(String password) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/unbind";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        // An empty password leaves payPassword out of the request entirely; the code path calls it
        // that way after the code has been verified.
        if (!TextUtils.isEmpty(password)) httpParam.param.add("payPassword", password);
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }

    //解除认证回调
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A reply is acted on only when the top-level code is 200; any other code is
                // dropped silently, and a statusCode other than 1 shows result.data as a toast.
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        // Static flag set before returning 200 and closing, so FourFragment can
                        // see that a refresh is needed.
                        FourFragment.FOUR_FRAGMENT_REFRESH = true;
                        Intent intent = new Intent();
                        setResult(200, intent);
                        finish();
                    } else {
                        ToastUtil.toastShortMessage(json.getString("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toastShortMessage("请稍后再试...");
            }
        }

        @Override
        public void onError(String msg) {
            // The server message is not shown; every error gives the same retry toast.
            ToastUtil.toastShortMessage("请稍后再试...");
        }
    };
    //获取短信验证码回调
    private HttpListener codeHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        // Switches the screen to code entry by fading out the password option and
                        // showing the input row.
                        isCode = true;
                        showInput(false);
                    } else {
                        ToastUtil.toastShortMessage(json.getString("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toastShortMessage("请稍后再试...");
            }
        }

        @Override
        public void onError(String msg) {
            ToastUtil.toastShortMessage("请稍后再试...");
        }
    };
    //校验短信验证码回调
    private HttpListener checkHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // No top-level code check here; if result is missing, the catch shows the retry
                // toast.
                JSONObject json = jsonObject.getJSONObject("result");
                if (json.getInt("statusCode") == 1) {
                    // The empty string makes unBind send only the token.
                    unBind("");
                } else {
                    ToastUtil.toastShortMessage(json.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toastShortMessage("请稍后再试...");
            }
        }

        @Override
        public void onError(String msg) {
            ToastUtil.toastShortMessage("请稍后再试...");
        }
    };
}
