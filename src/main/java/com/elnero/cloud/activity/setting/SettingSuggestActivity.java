/*
 * Collects a written suggestion and submits it to the server with the login token. The submit
 * button starts disabled and is enabled only while the input holds at least 10 characters, and the
 * click handler checks the same limit again before sending. The response listener clears the input
 * and shows a toast on success, and shows the server's message or a failure toast otherwise.
 */
package com.elnero.cloud.activity.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingSuggestActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout close;
    private EditText editText;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_suggest);
        initView();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // For example, nine characters keep the button disabled with the transparent
                // border, and typing a tenth enables it with the solid border.
                if (!TextUtils.isEmpty(str) && str.length() >= 10) {
                    button.setEnabled(true);
                    button.setBackground(getResources().getDrawable(R.drawable.blue_boder));
                } else {
                    button.setEnabled(false);
                    button.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
                }
            }
        });
    }

    private void initView() {
        close = findViewById(R.id.setting_suggest_close);
        editText = findViewById(R.id.setting_suggest_input);
        button = findViewById(R.id.setting_suggest_button);
        // Disabled at start because the watcher only reacts to later edits and the input begins
        // empty.
        button.setEnabled(false);
        close.setOnClickListener(this);
        button.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_suggest_close:
                finish();
                break;
            case R.id.setting_suggest_button:
                String sug = editText.getText().toString();
                // Repeats the length rule used by the watcher, so a click cannot submit text under
                // 10 characters.
                if (TextUtils.isEmpty(sug) || sug.length() < 10) {
                    ToastUtil.toastShortMessage("不可为空或少于10字");
                    return;
                }
                insertSuggest(sug);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the suggestion under the parameter "agreement" together with the token; httpListener
     * handles the reply.
     */
    private void insertSuggest(String suggest) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.1:9501/api/agreement";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("agreement", suggest);
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            // The raw reply is logged at error level whatever its content.
            Log.e(SettingSuggestActivity.class.getName(), "onPostData: " + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {

                    JSONObject result = jsonObject.getJSONObject("result");
                    if (result.getInt("statusCode") == 1) {
                        // Clearing the text runs the watcher, which disables the button again
                        // because the input is now empty.
                        editText.setText("");
                        ToastUtil.toastLongMessage("提交成功");
                    } else {
                        // With code 200 but a statusCode other than 1, result.data is shown as the
                        // server's explanation.
                        ToastUtil.toastLongMessage(result.getString("data"));
                    }
                } else {
                    ToastUtil.toastLongMessage("提交失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not the expected JSON gets the same failure toast as a non-200
                // code or a transport error.
                ToastUtil.toastLongMessage("提交失败");
            }
        }

        @Override
        public void onError(String msg) {
            ToastUtil.toastLongMessage("提交失败");
        }
    };
}
