/*
 * Second step of the password reset: it receives the verified phone number, fetches the account's
 * number from the server, and submits a new password. onCreate reads the number and calls
 * getChuanLian. httpListener stores the returned value in chuanlianNum and displays it. Text
 * watchers keep the confirm button disabled until both password fields hold 6–20 characters.
 * onClick requires matching passwords and a fetched account number, then calls resetPassword. On
 * success, resetHttpListener opens the login screen after a delay, clearing the task.
 */
package com.elnero.cloud.activity.password;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.LoginActivity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.view.StatusBarLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordSuccessActivity extends BaseActivity implements View.OnClickListener {

    private StatusBarLayout barLayout;
    private TextView cl;
    private EditText newInput;
    private EditText confirmInput;
    private CheckBox show;
    private Button confirm;

    private TextView tipsTextView;

    private String phone;
    /**
     * Empty until httpListener receives a successful lookup. onClick refuses to submit while it is
     * empty, and resetPassword sends it as handNum.
     */
    private String chuanlianNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_success);
        initView();
        // Read before the lookup request is built, because getChuanLian sends it as the mobile
        // parameter.
        phone = getIntent().getStringExtra("mobile");
        getChuanLian(phone);
        // Switches both fields together between plain and masked text. Each field's cursor is then
        // put back at the end of its text.
        show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //当复选框处于选中状态时
                if (isChecked){
                    //显示密码
                    newInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newInput.setSelection(newInput.length());//光标设置在最后面
                    confirmInput.setSelection(confirmInput.length());
                }else {
                    //隐藏密码
                    newInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newInput.setSelection(newInput.length());//光标设置在最后面
                    confirmInput.setSelection(confirmInput.length());
                }
            }
        });
    }

    private void initView(){
        barLayout = findViewById(R.id.reset_password_success_bar);
        cl = findViewById(R.id.reset_password_success_cl);
        newInput = findViewById(R.id.reset_password_success_new);
        confirmInput = findViewById(R.id.reset_password_success_con);
        show = findViewById(R.id.reset_password_success_show);
        confirm = findViewById(R.id.reset_password_success_con_btn);
        tipsTextView = findViewById(R.id.reset_password_success_tips);

        barLayout.setOnItemClickListener(function -> {
            finish();
        });

        // Starts disabled; only the confirm-field watcher can enable it.
        confirm.setEnabled(false);
        confirm.setOnClickListener(this);
        newInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the length hint only for non-empty text outside 6–20 characters. For
                // example, "abc" (3 characters) or a 21-character entry shows it, while an empty
                // field hides it.
                if (TextUtils.isEmpty(s.toString()))
                     tipsTextView.setVisibility(View.INVISIBLE);
                else {
                    if(s.toString().length()>=6&&s.toString().length()<=20) {
                        tipsTextView.setVisibility(View.INVISIBLE);
                    } else tipsTextView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Button state is recalculated only when the confirm field changes. Editing just the
        // new-password field leaves the button as it was.
        confirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the new password is missing or outside 6–20 characters, the button is
                // disabled. It returns without touching the hint, which the new-password watcher
                // controls in that case.
                if (TextUtils.isEmpty(newInput.getText().toString()) || (newInput.getText().toString().length() <6 || newInput.getText().toString().length()>20)){
                    confirm.setEnabled(false);
                    confirm.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
                    return;
                }

                if (TextUtils.isEmpty(s.toString())){
                    confirm.setEnabled(false);
                    confirm.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
                    tipsTextView.setVisibility(View.INVISIBLE);
                } else {
                    // The button is enabled only when both fields are 6–20 characters long.
                    // Whether they match is checked later, in onClick.
                    if(s.toString().length()>=6&&s.toString().length()<=20) {
                        confirm.setEnabled(true);
                        confirm.setBackground(getResources().getDrawable(R.drawable.blue_boder));
                        tipsTextView.setVisibility(View.INVISIBLE);
                    } else {
                        confirm.setEnabled(false);
                        confirm.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
                        tipsTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.reset_password_success_con_btn){
            String n = newInput.getText().toString();
            String c = confirmInput.getText().toString();

            // The lengths are already guaranteed by the enabled state; this only checks that the
            // two entries match.
            if(!n.equals(c)){
                ToastUtil.toastShortMessage("两次密码不一致!");
                return;
            }

            // Blocks the reset when the lookup failed or has not yet answered, because the request
            // is keyed by this number rather than the phone.
            if(TextUtils.isEmpty(chuanlianNum)){
                ToastUtil.toastShortMessage("获取传联号失败,请稍后重试");
                return;
            }

            resetPassword(n,c);
        }
    }

    /**
     * The response goes to httpListener, which fills chuanlianNum and the cl label.
     */
    private void getChuanLian(String mobile){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/handnum";
        param.param.add("mobile",mobile);
        param.httpListener = httpListener;
        asyncHttpConnect.execute(param);
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if(jsonObject.getInt("code") == 200){
                    JSONObject json = jsonObject.getJSONObject("result");
                    if(json.getInt("statusCode") == 1){
                        chuanlianNum = json.getString("data");
                        // An empty value is stored but not shown. onClick will still refuse it.
                        if(!TextUtils.isEmpty(chuanlianNum)){
                            cl.setText(textColor(chuanlianNum));
                        }
                    }else{
                        ToastUtil.toastShortMessage(json.getString("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The retry message appears on a parse failure, on a network error (onError), or
                // as the server's own text when statusCode is not 1.
                ToastUtil.toastShortMessage("获取传联号失败,请稍后重试");
            }
        }

        @Override
        public void onError(String msg) {
            ToastUtil.toastShortMessage("获取传联号失败,请稍后重试");
        }
    };

    /**
     * Builds the label text: a four-character prefix followed by the number, with grey applied
     * from index 4 to the end so only the number is coloured. For "12345", str has 9 characters
     * and the span covers [4, 9).
     */
    private Spannable textColor(String cl){
        String str = "传联号:"+cl;
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan allSpan = new ForegroundColorSpan(Color.parseColor("#888888"));
        spannableString.setSpan(allSpan,4, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void resetPassword(String pwd,String confirm){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/forgot/password";
        param.param.add("handNum",chuanlianNum);
        param.param.add("password",pwd);
        // The confirmation copy is sent alongside the password so the server receives both
        // entries.
        param.param.add("notpassword",confirm);
        param.httpListener = resetHttpListener;
        asyncHttpConnect.execute(param);
    }

    private HttpListener resetHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if(jsonObject.getInt("code") == 200){
                    JSONObject json = jsonObject.getJSONObject("result");
                    if(json.getInt("statusCode") == 1){
                        ToastUtil.toastShortMessage(json.getString("data")+"正在跳转...");
                        // The two-second delay leaves time to read the server's message before the
                        // login screen appears.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(ResetPasswordSuccessActivity.this,LoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK makes login the root of a
                                // fresh task, so Back cannot return to the reset screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }, 2000);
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
}
