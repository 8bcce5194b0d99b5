/*
 * Runs the account cancellation screen, where the user submits or withdraws a cancellation
 * request. On creation it loads a profile flag and cross-fades in one of two panels: the submit
 * panel when the flag is 1, the scroll panel otherwise. Submitting is a chain of callbacks:
 * confirm dialog, then getCode, then the code input dialog, then checkCode, then writeOff(1). The
 * recall button skips straight to writeOff(0). Each step runs only when the previous server reply
 * reports success; failures show a toast or do nothing. The two panel fields are shared state, and
 * only hind changes them.
 */
package com.elnero.cloud.activity.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.PayPasswordView;
import com.elnero.commonality.view.StatusBarLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 注销账户
 */
public class WriteOffActivity extends BaseActivity implements View.OnClickListener {
    private StatusBarLayout barLayout;
    private Button button;
    /**
     * Panel that hind(true) fades in and hind(false) fades out.
     */
    private NestedScrollView nestedScrollView;
    /**
     * Panel that hind(false) fades in; it is also shown after a successful writeOff(1).
     */
    private LinearLayout submitBackground;
    /**
     * Button that withdraws the request by calling writeOff(0).
     */
    private Button offRecall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_write_off);
        // initView must run before loadApply, because the load callback calls hind, which uses the
        // view fields.
        initView();
        loadApply();
    }

    /**
     * 初始化
     */
    private void initView() {
        barLayout = findViewById(R.id.setting_write_off_status);
        button = findViewById(R.id.setting_write_off_button);
        submitBackground = findViewById(R.id.setting_write_off_submit);
        nestedScrollView = findViewById(R.id.setting_write_off_bg);
        offRecall = findViewById(R.id.setting_write_off_recall);
        // Both panels start fully transparent, so nothing shows until a server reply makes hind
        // fade one in.
        submitBackground.setAlpha(0.0f);
        nestedScrollView.setAlpha(0.0f);
        // Whatever function value the status bar reports, the screen closes.
        barLayout.setOnItemClickListener(new StatusBarLayout.OnStatusBarLayoutItemClickListener() {
            @Override
            public void onClick(int function) {
                finish();
            }
        });
        button.setOnClickListener(this);
        offRecall.setOnClickListener(this);
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_write_off_button:
                // Without a stored mobile number no verification code can be requested, so the tap
                // is ignored.
                if(TextUtils.isEmpty(MemberProfileUtil.getInstance().getMobile())) return;
                initWindow(new OnWriteOffWindowListener() {
                    @Override
                    public void onCall(Object data) {
                        // initWindow passes a Boolean, which is true only from the confirm button;
                        // cancel passes false and stops the chain.
                        boolean is = (boolean) data;
                        if(is){
                            getCode();
                        }
                    }
                });
                break;
            case R.id.setting_write_off_recall:
                // On success the writeOff callback calls hind(true) and brings the scroll panel
                // back.
                writeOff(0);
                break;
        }
    }

    /**
     * 记载申请状态
     */
    private void loadApply(){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.1:9501/api/user/profile"; //http 请求地址
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("field",1);

        param.httpListener = new HttpListener() {  //网络数据回调
            @Override
            public void onPostData(String data) {
                Log.e(WriteOffActivity.class.getSimpleName(),"onPostData: "+ data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only code 200 switches panels. Other codes, onError and unparsable JSON
                    // leave both panels transparent.
                    if(jsonObject.getInt("code") == 200){
                        // Example: result.data 1 leads to hind(false), which shows the submit
                        // panel; 0 or any other value leads to hind(true), which shows the scroll
                        // panel.
                        if(jsonObject.getJSONObject("result").getInt("data") == 1) {
                            hind(false);
                        }else{
                            hind(true);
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

        asyncHttpConnect.execute(param);  //发送请求
    }

    /**
     * 根据状态切换副本
     * @param is
     */
    private void hind(boolean is){
        // false fades out the scroll panel and fades in the submit panel, and true does the mirror
        // image. Both fades take 500 ms and run at once, as a cross-fade.
        if(!is){
            if(nestedScrollView.getVisibility() == View.VISIBLE){
                nestedScrollView.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is set only after the fade ends, so the fade stays visible;
                        // afterwards the panel takes no layout space.
                        nestedScrollView.setVisibility(View.GONE);
                    }
                });
            }
            // The panel is made visible before fading in, because an earlier fade-out may have
            // left it GONE.
            submitBackground.setVisibility(View.VISIBLE);
            // A view's ViewPropertyAnimator keeps its listener between animations, so clearing it
            // stops an earlier fade-out's GONE listener from hiding this panel when the fade-in
            // ends.
            submitBackground.animate().alpha(1).setDuration(500).setListener(null);
        }else{
            if(submitBackground.getVisibility() == View.VISIBLE){
                submitBackground.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        submitBackground.setVisibility(View.GONE);
                    }
                });
            }
            nestedScrollView.setVisibility(View.VISIBLE);
            // Same as the submit branch: the visibility is reset and the listener cleared for the
            // same reasons.
            nestedScrollView.animate().alpha(1).setDuration(500).setListener(null);
        }
    }

    /**
     * 是否提交申请
     * @param listener
     */
    private void initWindow(OnWriteOffWindowListener listener){
        //创建对话框
        final AlertDialog alertDialog = new AlertDialog.Builder(this,R.style.multimedia_window).create();
        // The dialog is shown first and its content is then replaced with the custom layout, so
        // the findViewById calls below find that layout's buttons.
        alertDialog.show();

        //添加控件
        alertDialog.setContentView(R.layout.setting_write_off_window);

        //设置窗口
        Window window = alertDialog.getWindow();
        // The window is full width, as tall as its content, and centred on screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        LinearLayout cancelBtn = alertDialog.findViewById(R.id.write_off_cancel);
        LinearLayout confirmBtn = alertDialog.findViewById(R.id.write_off_confirm);
        // With a null listener the buttons get no handlers and cannot close the dialog.
        if(listener != null){
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Each button dismisses the dialog before reporting, so the next step never
                    // runs with this dialog still open.
                    listener.onCall(false);
                }
            });
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    listener.onCall(true);
                }
            });
        }
    }

    /**
     * 输入验证码
     * @param listener
     */
    private void initInputWindow(OnWriteOffWindowListener listener){
        //创建对话框
        final AlertDialog alertDialog = new AlertDialog.Builder(this,R.style.multimedia_window).create();
        alertDialog.show();

        //添加控件
        alertDialog.setContentView(R.layout.setting_write_off_password);

        //设置窗口
        Window window = alertDialog.getWindow();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the password view take the soft keyboard. The input
        // mode opens the keyboard with the dialog and pans the window instead of resizing it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        PayPasswordView passwordView = alertDialog.findViewById(R.id.write_off_pay);
        // Once the view reports a complete entry, the dialog closes and the entered string goes to
        // the listener.
        passwordView.setOnCompleteListener(new PayPasswordView.OnPasswordCompleteListener() {
            @Override
            public void onComplete(String password) {
                alertDialog.dismiss();
                if(listener != null){
                    listener.onCall(password);
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCode(){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.1:9501/api/verify/code"; //http 请求地址
        // The mobile number was checked as non-empty in onClick before this chain began.
        param.param.add("mobile", MemberProfileUtil.getInstance().getMobile());
        param.param.add("scene",2);

        param.httpListener = codeHttpListener;    //网络数据回调

        asyncHttpConnect.execute(param);  //发送请求
    }

    /**
     * 获取验证码回调
     */
    private HttpListener codeHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data){
            try {
                JSONObject jsonObject = new JSONObject(data);
                if(jsonObject.getInt("code") == 200){
                    JSONObject json = jsonObject.getJSONObject("result");
                    if(json.getInt("statusCode") == 1){
                        //打开输入验证码弹窗
                        initInputWindow(new OnWriteOffWindowListener() {
                            @Override
                            public void onCall(Object data) {
                                // initInputWindow always passes the entered string, so this cast
                                // holds.
                                String str = (String) data;
                                checkCode(str);
                            }
                        });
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

    /**
     * 验证码验证
     * @param code 验证码
     */
    private void checkCode(String code){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.1:9501/api/user/check/code"; //http 请求地址
        param.param.add("mobile", MemberProfileUtil.getInstance().getMobile());
        param.param.add("code", code);
        param.param.add("scene",2);

        param.httpListener = checkHttpListener;    //网络数据回调

        asyncHttpConnect.execute(param);  //发送请求
    }

    /**
     * 验证验证码回调
     */
    private HttpListener checkHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data){
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject json = jsonObject.getJSONObject("result");
                if(json.getInt("statusCode") == 1){
                    //提交申请
                    writeOff(1);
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

    /**
     * 注销
     * @param action 行为（0:撤回申请 1:提交申请）
     */
    private void writeOff(int action){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.1:9501/api/user/apply/logout"; //http 请求地址
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        // The same request serves both directions; only this action value differs.
        param.param.add("action",action);

        param.httpListener = new HttpListener() {  //网络数据回调
            @Override
            public void onPostData(String data) {
                try{
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject json = jsonObject.getJSONObject("result");
                    if(json.getInt("statusCode") == 1){
                        // The captured action decides the panel. Example: a successful action 1
                        // runs hind(false) and shows the submit panel; a successful action 0 runs
                        // hind(true) and shows the scroll panel.
                        if(action == 1){
                            hind(false);
                        }else{
                            hind(true);
                        }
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

        asyncHttpConnect.execute(param);  //发送请求
    }

    /**
     * 弹窗回调
     */
    public interface OnWriteOffWindowListener{
        /**
         * data is a Boolean when it comes from initWindow and a String when it comes from
         * initInputWindow; each receiver casts it to match.
         */
        void onCall(Object data);
    }
}
