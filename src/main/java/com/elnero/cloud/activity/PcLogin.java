/*
 * Confirms a desktop sign-in request. The text passed in the "_data" extra is appended unchanged
 * to a scan request that also carries the current user's token. The apply button stays disabled
 * while the request is in flight and is re-enabled on each failure path. On success the activity
 * notifies Vo.timConversationListener through onAdd and closes. Cancel and the status bar item
 * only close the screen.
 */
package com.elnero.cloud.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.Vo;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.StatusBarLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电脑登录
 */
public class PcLogin extends BaseActivity implements View.OnClickListener {

    private StatusBarLayout barLayout;
    private Button applyButton,cancelButton;
    private String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pc_login);
        initView();
        // Read after initView, which is safe because no click can arrive before onCreate returns;
        // the value is joined to the URL as a raw query fragment, so "a=1&b=2" gives
        // "...token=T&a=1&b=2".
        data = getIntent().getStringExtra("_data");
    }

    private void initView(){
        barLayout = findViewById(R.id.pc_status);
        applyButton = findViewById(R.id.pc_status_apply);
        cancelButton = findViewById(R.id.pc_status_cancel);

        barLayout.setOnItemClickListener(function -> finish());
        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pc_status_apply) {
            // A missing or empty extra shows an error toast and sends no request.
            if (TextUtils.isEmpty(data)){
                ToastUtil.toastShortMessage("数据错误！");
                return;
            }
            // Disabled before the request so that repeated taps cannot send a second scan request.
            applyButton.setEnabled(false);
            login();
        } else if (id == R.id.pc_status_cancel) {
            finish();
        }
    }


    private void login() {
        String url = "http://203.0.113.1:9501/api/user/scan/qrcode?token="+ MemberProfileUtil.getInstance().getToken()+"&"+data;
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Success needs code 200 and statusCode 1; when statusCode differs, the string
                    // under result.data is shown as the error message.
                    if (jsonObject.getInt("code") == 200){
                        JSONObject object = jsonObject.getJSONObject("result");
                        if (object.getInt("statusCode") == 1) {
                            if(Vo.timConversationListener != null){
                                Vo.timConversationListener.onAdd();
                            }
                            finish();
                        }else {
                            ToastUtil.toastShortMessage(object.getString("data"));
                            applyButton.setEnabled(true);
                        }
                    } else {
                        ToastUtil.toastShortMessage("数据错误！");
                        applyButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    applyButton.setEnabled(true);
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtil.toastShortMessage(msg);
                applyButton.setEnabled(true);
            }
        };

        getAsyncTask.execute(url);
    }

}
