/*
 * Lets the user enter a piece of text, optionally prefilled from the "content" extra, and posts it
 * to a server endpoint along with the member token. The "isUpdate" extra changes only the title
 * and button labels, and both modes send the same request. The input view's completion listener
 * enables or disables the submit button. A tap on submit rejects empty text and text made only of
 * spaces. A successful server reply ends the screen with RESULT_OK.
 */
package com.elnero.cloud.activity.family;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.LinefeedInputView;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyUpdatePreachActivity extends BaseActivity implements View.OnClickListener {

    //关闭
    private ImageView close;

    private TextView titleText;

    //内容
    private LinefeedInputView inputView;

    //提交按钮
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_update_preach);
        initView();

        // A missing extra reads as 0. With 0 the title and button text are set here. With any
        // other value only the title changes and the button keeps its layout text.
        int isUpdate = getIntent().getIntExtra("isUpdate", 0);
        String content = getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(content)) {
            inputView.setEditText(content);
        }
        if (isUpdate == 0) {
            titleText.setText("添加家训");
            button.setText("确认");
        } else {
            titleText.setText("修改家训");
        }
    }

    private void initView() {
        close = findViewById(R.id.close_family_update_preach);
        titleText = findViewById(R.id.family_update_preach_title);
        inputView = findViewById(R.id.family_update_preach_input_view);
        button = findViewById(R.id.family_update_preach_button);
        close.setOnClickListener(this);
        button.setOnClickListener(this);
        // The button's enabled state and background follow the input view's report of whether the
        // input is complete.
        inputView.setListener(new LinefeedInputView.LinefeedInputCompleteListener() {
            @Override
            public void onComplete(boolean isComplete) {
                if (isComplete) {
                    button.setEnabled(true);
                    button.setBackground(getResources().getDrawable(R.drawable.blue_boder));
                } else {
                    button.setEnabled(false);
                    button.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_family_update_preach:
                finish();
                break;
            case R.id.family_update_preach_button:
                String str = inputView.getInputText();
                // This check comes first, so an empty string gets its own message before isEm,
                // which also returns true for empty input.
                if (TextUtils.isEmpty(str)) {
                    ToastUtil.toastShortMessage("请输入内容");
                    return;
                }
                if (isEm(str)) {
                    ToastUtil.toastShortMessage("内容不能全为空格");
                    return;
                }
                insert(str);
                break;
        }
    }

    /**
     * Returns true when every character is an ASCII space, and also for an empty string. For
     * example, "  a" returns false at index 2. Tabs and line breaks count as content.
     */
    private boolean isEm(String str) {
        for (int i = 0; i < str.length(); i++) {
            char s = str.charAt(i);
            if (TextUtils.equals(" ", String.valueOf(s))) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the token and text as request parameters. The reply arrives asynchronously in
     * insertHttpListener.
     */
    private void insert(String text) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/intro";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("text", text);
        param.httpListener = insertHttpListener;
        asyncHttpConnect.execute(param);
    }

    /**
     * Success needs code 200 and a "result" object whose statusCode is 1. Only then does the
     * screen return RESULT_OK and close.
     */
    private HttpListener insertHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject object = new JSONObject(data);
                int code = object.getInt("code");
                // Any other code leaves the screen open with no message.
                if (code == 200) {
                    JSONObject object2 = object.getJSONObject("result");
                    int statusCode = object2.getInt("statusCode");
                    if (statusCode == 1) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.toastShortMessage("提交失败，请稍后重试");
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing key lands here and shows the same failure message as
                // a network error.
                e.printStackTrace();
                ToastUtil.toastShortMessage("提交失败，请稍后重试");
            }
        }

        @Override
        public void onError(String error) {
            ToastUtil.toastShortMessage("提交失败，请稍后重试");
        }
    };
}
