/*
 * Forces the desktop client offline after a confirmation dialog. Confirming disables the button
 * and posts a message with msgType 168 through the IM send endpoint, using the user's own token
 * and user id. When the reply has code 200 and statusCode 1, the activity notifies
 * Vo.timConversationListener through onRemove, returns RESULT_OK to its caller and closes. Any
 * other outcome re-enables the button so the user can try again.
 */
package com.elnero.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.multimedia.tool.CustomInquiryUtil;
import com.elnero.commonality.Vo;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.StatusBarLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出电脑端
 */
public class PcLoginOut extends BaseActivity implements View.OnClickListener {

    private StatusBarLayout barLayout;
    private Button applyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pc_login_out);
        initView();
    }

    private void initView(){
        barLayout = findViewById(R.id.pc_login_out_status);
        applyButton = findViewById(R.id.pc_login_out_apply);

        barLayout.setOnItemClickListener(function -> finish());
        applyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pc_login_out_apply){
            // The dialog callback receives a boolean; only a true answer disables the button and
            // sends the request, and declining leaves the screen unchanged.
            CustomInquiryUtil.inquiry(this,"退出电脑端","确定退出示例电脑端？","退出",
                    is -> {
                if (is) {
                    applyButton.setEnabled(false);
                    loginOut();
                }
            });
        }
    }

    private void loginOut(){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.1:9501/api/im/sendMsg";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());  //自己的token
        // The target userId is this account's own id from the cached profile, not another user's
        // id.
        httpParam.param.add("userId",MemberProfileUtil.getInstance().getUsid());//推送给对方的userid
        httpParam.param.add("title","您有一条新消息");
        httpParam.param.add("content","PC强制下线");
        // The receiving side tells this message apart only by the msgType value; the title and
        // content are fixed text.
        httpParam.param.add("msgType",168);//条件
        httpParam.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject object=jsonObject.getJSONObject("result");
                        if (object.getInt("statusCode") == 1) {
                            if(Vo.timConversationListener != null){
                                Vo.timConversationListener.onRemove();
                            }
                            // RESULT_OK tells a caller that started this screen for a result that
                            // the sign-out went through; closing by the status bar leaves the
                            // default cancelled result.
                            setResult(RESULT_OK);
                            finish();
                        } else{
                            applyButton.setEnabled(true);
                            ToastUtil.toastShortMessage(object.getString("data"));
                        }
                    } else {
                        applyButton.setEnabled(true);
                        ToastUtil.toastShortMessage("退出失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    applyButton.setEnabled(true);
                    ToastUtil.toastShortMessage("退出失败");
                }
            }

            @Override
            public void onError(String msg) {
                // A network error re-enables the button but shows no toast, unlike the rejected
                // and unparseable replies above.
                applyButton.setEnabled(true);
            }
        };
        asyncHttpConnect.execute(httpParam);
    }
}
