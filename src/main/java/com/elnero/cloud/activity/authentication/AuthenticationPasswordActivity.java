/*
 * Lets the user set, change or reset a six-digit payment password, with the screen mode taken from
 * the "payPassword" intent extra and held in isAuth (0 set, 1 change, 2 reset by SMS code).
 * checkAuth relabels the fields and shows or hides the old-password/code row for the current mode.
 * Text watchers track whether each field holds exactly six characters, and the confirm button's
 * click checks the input and branches by mode. Modes 0 and 1 post straight to the password
 * endpoint; mode 2 first verifies the SMS code and only then posts the password kept in password
 * and confirmPassword. The forget link requests a code and, on success, switches the screen into
 * mode 2, and a successful password update refreshes the profile, fires the static listener,
 * returns result 200 and closes.
 */
package com.elnero.cloud.activity.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.modle.titleBar.ITitleBarView;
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
 * 设置/修改/忘记支付密码页
 */
public class AuthenticationPasswordActivity extends BaseActivity implements View.OnClickListener  {
    private String TAG = AuthenticationPasswordActivity.class.getName();
    private TitleBarView titleBarView;
    //支付密码
    private EditText codeInput, pwdInput, confirmInput;
    //切换状态文本
    private TextView codeText, passwordText, forgetPassword, titleText, confirmText;
    private Button button;
    private LinearLayout background;
    //输入实时状态
    private boolean isPwd = false, isCon = false, isCode = false;
    public interface AuthenticationPasswordHttpListener {
        void call();
    }
    /**
     * Assigned from outside the activity and invoked after a password update succeeds; being
     * static, it stays set beyond this instance until another assignment replaces it.
     */
    public static AuthenticationPasswordHttpListener listener;
    //支付密码状态
    private int isAuth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_password);
        initView();
        titleBarView.setLeftIcon(R.drawable.goback);
        titleBarView.setTitle("", ITitleBarView.POSITION.MIDDLE);
        titleBarView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra reads as 0, so the screen opens in set-password mode.
        isAuth = getIntent().getIntExtra("payPassword", 0);
        // Must run after initView, because it changes views that initView looks up.
        checkAuth();

    }

    //初始化控件
    private void initView() {
        titleBarView = findViewById(R.id.authentication_password_title);
        codeInput = findViewById(R.id.authentication_old_input);
        pwdInput = findViewById(R.id.authentication_password_input);
        confirmInput = findViewById(R.id.authentication_password_confirm_input);
        button = findViewById(R.id.authentication_password_confirm_button);
        codeText = findViewById(R.id.authentication_code_text);
        passwordText = findViewById(R.id.authentication_password_text);
        forgetPassword = findViewById(R.id.authentication_forget_password);
        titleText = findViewById(R.id.authentication_password_title_text);
        background = findViewById(R.id.authentication_code_background);
        confirmText = findViewById(R.id.authentication_password_confirm_text);

        button.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // A length of exactly 6 sets the flag, so typing a seventh digit clears it again
                // and turns the button back to the faded look.
                if (str.length() == 6) {
                    isPwd = true;
                } else {
                    isPwd = false;
                }
                setFocus();
            }
        });
        confirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str.length() == 6) {
                    isCon = true;
                } else {
                    isCon = false;
                }
                setFocus();
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str.length() == 6) {
                    isCode = true;
                } else {
                    isCode = false;
                }
                setFocus();
            }
        });
    }

    //根据输入状态切换按钮背景
    private void setFocus() {
        // Highlighted when both new-password fields are six long, or when the code/old-password
        // field alone is six long; for example "123456" in the old field with empty new fields
        // still highlights. Only the background changes, and the button stays clickable either
        // way.
        if ((isPwd && isCon) || isCode) {
            button.setBackground(getResources().getDrawable(R.drawable.blue_boder));
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
        }
    }

    //根据支付密码状态，处理状态切换
    private void checkAuth() {
        // Mode 0 hides the code row and forget link, and mode 1 shows both and retitles the fields
        // for a change. Mode 2 keeps the row but relabels it for the SMS code and hides the forget
        // link again. Any other value leaves the layout as inflated.
        switch (isAuth) {
            case 0:
                background.setVisibility(View.GONE);
                forgetPassword.setVisibility(View.GONE);
                break;
            case 1:
                background.setVisibility(View.VISIBLE);
                forgetPassword.setVisibility(View.VISIBLE);
                titleText.setText("修改支付密码");
                passwordText.setText("新支付密码");
                confirmText.setText("确认新密码");
                break;
            case 2:
                forgetPassword.setVisibility(View.GONE);
                codeInput.setHint("");
                codeText.setText("短信验证码");
                passwordText.setText("新支付密码");
                confirmText.setText("确认新密码");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.authentication_password_confirm_button:
                String pwd = pwdInput.getText().toString();
                String con = confirmInput.getText().toString();
                String code = codeInput.getText().toString();
                // Returns with no message when the new password is not six characters, when the
                // confirmation is not six, or when the two differ.
                if ("".equals(pwd) || pwd.length() != 6) {
                    return;
                }
                if ("".equals(con) || con.length() != 6) {
                    return;
                }
                if (!pwd.equals(con)) {
                    return;
                }
                // Kept in fields because in mode 2 the password is sent only later, from
                // checkHttpListener, once the code is accepted.
                password = pwd;
                confirmPassword = con;
                switch (isAuth) {
                    case 0:
                        // No old password exists yet, so an empty one is sent.
                        setPassword(pwd, con, "");
                        break;
                    case 1:
                        // In mode 1 the code field holds the current password and is passed as
                        // oldPassword; only emptiness is checked here, not its length.
                        if ("".equals(code)) {
                            return;
                        }
                        setPassword(pwd, con, code);
                        break;
                    case 2:
                        if ("".equals(code)) {
                            return;
                        }
                        // Mode 2 only verifies the code here; the password request follows in
                        // checkHttpListener.
                        checkCode(MemberProfileUtil.getInstance().getMobile(), code);
                        break;
                }
                break;
            case R.id.authentication_forget_password:
                // Opens a confirmation dialog for the profile's mobile number, and only a positive
                // answer triggers getCode.
                SendVerificationCode.getInstance()
                        .sendDialog(this,
                                "您的账号已绑定手机号，可以通过短信验证码重置传联支付密码，是否发送验证码到手机号",
                                MemberProfileUtil.getInstance().getMobile(),
                                new SendVerificationCode.SendDialogConfirmListener() {
                                    @Override
                                    public void onConfirm(boolean confirm) {
                                        if(confirm){
                                            getCode(MemberProfileUtil.getInstance().getMobile());
                                        }
                                    }
                                });
                break;
        }
    }

    //设置支付密码
    private void setPassword(String password, String confirm, String oldPassword) {
        // Posts the token, the new password twice and the old password; the reply is handled by
        // httpListener.
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/pay/password";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("payPassword", password);
        httpParam.param.add("notpassword", confirm);
        httpParam.param.add("oldPassword", oldPassword);
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }

    //获取短信验证码
    private void getCode(String mobile) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/verify/code";
        param.param.add("mobile", mobile);
        // The same scene value 2 is sent here and in checkCode, so the code is requested and
        // checked under one scene.
        param.param.add("scene", 2);
        param.httpListener = codeHttpListener;
        asyncHttpConnect.execute(param);
    }

    //校验短信验证码
    private void checkCode(String mobile, String code) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/check/code";
        param.param.add("mobile", mobile);
        param.param.add("code", code);
        param.param.add("scene", 2);
        param.httpListener = checkHttpListener;
        asyncHttpConnect.execute(param);
    }

    private String password, confirmPassword;
    //设置/修改支付密码回调
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A reply is acted on only when the top-level code is 200; any other code is
                // dropped without a message, and a statusCode other than 1 shows result.data as a
                // toast.
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        // Flags the profile as updated, notifies the static listener if one is
                        // set, and returns result code 200 to the caller before closing.
                        MemberProfileUtil.getInstance().setUpdate(true);
                        if (null != listener) {
                            listener.call();
                        }
                        Intent intent = new Intent();
                        setResult(200, intent);
                        finish();
                    } else {
                        ToastUtil.toastShortMessage(json.getString("data"));
                    }
                }
            } catch (JSONException e) {
                // Parse errors are only logged here, while the other two callbacks also show a
                // retry toast.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            ToastUtil.toastShortMessage(msg);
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
                        // Switching to mode 2 relabels the row for the SMS code, so the next
                        // confirm click verifies the code instead of sending it as an old
                        // password.
                        isAuth = 2;
                        checkAuth();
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
            ToastUtil.toastShortMessage(msg);
        }
    };
    //校验短信验证码回调
    private HttpListener checkHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Reads result without checking the top-level code; if result is missing,
                // JSONException leads to the retry toast.
                JSONObject json = jsonObject.getJSONObject("result");
                if (json.getInt("statusCode") == 1) {
                    // Sends the stored new password with an empty old password once the code
                    // passes.
                    setPassword(password, confirmPassword, "");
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
            ToastUtil.toastShortMessage(msg);
        }
    };
}
