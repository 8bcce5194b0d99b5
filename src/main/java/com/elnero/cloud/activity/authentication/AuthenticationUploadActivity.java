/*
 * Collects an ID card front and back image, then on confirm runs a repeating timer. Each tick
 * either hands the path at index up of urlList to uploader, or, once up is past the end of the
 * list, stops the timer and posts the real name, ID number and both picture paths for
 * verification. The name and card number arrive as the intent extras "name" and "card". The
 * response listener closes the full-screen loader and shows the server's result messages as
 * toasts. On the success message it marks the member profile as updated and opens
 * AuthenticationActivity; onDestroy cancels any pending timer.
 */
package com.elnero.cloud.activity.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationUploadActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = AuthenticationUploadActivity.class.getName();
    private Context context;
    private ImageView close, personImageView, stateImageView;
    private LinearLayout personBackground, stateBackground;
    private Button button;
    /**
     * Confirm does nothing unless this list holds exactly two entries.
     */
    private List<String> urlList = new ArrayList<>();
    private String frontPath, reversePath;
    private String userName;
    private String idCard;

    /**
     * up is the index into urlList read by the timer task. isUp gates each tick: a tick acts only
     * while it is true and clears it before acting, so later ticks do nothing until it is set true
     * again.
     */
    private int up = 0;
    private boolean isUp = true;
    /**
     * Keeps the most recent timer so a repeated confirm tap or onDestroy can cancel it.
     */
    private Timer uploadTimer;
    //认证图片
    private boolean person = false, state = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_upload);
        context = this;
        initView();
        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, and the confirm check only rejects
        // empty strings.
        userName = intent.getStringExtra("name");
        idCard = intent.getStringExtra("card");
    }

    private void initView() {

        close = findViewById(R.id.close_authentication_upload);
        personBackground = findViewById(R.id.authentication_upload_person);
        stateBackground = findViewById(R.id.authentication_upload_state);
        personImageView = findViewById(R.id.authentication_upload_person_image);
        stateImageView = findViewById(R.id.authentication_upload_state_image);
        button = findViewById(R.id.authentication_upload_confirm);

        close.setOnClickListener(this);
        personBackground.setOnClickListener(this);
        stateBackground.setOnClickListener(this);
        button.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_authentication_upload:
                finish();
                break;
            case R.id.authentication_upload_confirm:
                // Both image entries must be queued; with fewer or more, the tap is ignored.
                if (urlList.size() != 2) {
                    return;
                }
                // These early returns happen before the loader is shown, so no loader is left
                // open.
                if ("".equals(userName) || "".equals(idCard)) {
                    return;
                }
                // Only the HTTP listener callbacks close this loader.
                LoaderUtils.loaderFull(this, "上传中...");
                // Cancelling the previous timer keeps a second tap from running two tasks against
                // the same index and flags.
                if (uploadTimer != null) {
                    uploadTimer.cancel();
                }
                Timer timer = new Timer();
                uploadTimer = timer;
                // First run after 500 ms, then every 500 ms, on the timer's background thread
                // rather than the UI thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Locking on the activity makes the test and clearing of isUp atomic
                        // between ticks.
                        synchronized (AuthenticationUploadActivity.this) {
                            if (isUp) {
                                isUp = false;
                                // Example: with two entries, indexes 0 and 1 pass this test and go
                                // to uploader, while index 2 fails it and the form is submitted.
                                if (up <= urlList.size() - 1) {
                                    uploader(urlList.get(up));
                                } else {
                                    // Cancels the captured local timer, which is the one running
                                    // this task even if the field has since been replaced.
                                    timer.cancel();
                                    insertAuth(userName, idCard, frontPath, reversePath);
                                }
                            }
                        }
                    }
                }, 500, 500);
                break;
        }
    }

    private void uploader(String path) {
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks so no upload or submit starts after the activity is gone.
        if (uploadTimer != null) {
            uploadTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Enables the confirm button with the solid blue background only when both the person and
     * state flags are true. Otherwise it shows the transparent variant and disables the button.
     */
    private void isBlue() {
        if (person && state) {
            button.setBackground(getResources().getDrawable(R.drawable.blue_boder));
            button.setEnabled(true);
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
            button.setEnabled(false);
        }
    }

    /**
     * 用户认证
     *
     * @param name
     * @param id
     * @param frontPic   正面照
     * @param reversePic 反面照
     */
    private void insertAuth(String name, String id, String frontPic, String reversePic) {
        // Sends the session token, name, ID number and both picture paths as form parameters,
        // asynchronously; the reply arrives in httpListener.
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.1:9501/api/user/idcard/verify";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("realName", name);
        httpParam.param.add("idcard", id);
        httpParam.param.add("idcardFrontPic", frontPic);
        httpParam.param.add("idcardBackPic", reversePic);
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);

    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            // Closing first dismisses the loader whether parsing succeeds or throws.
            LoaderUtils.closeLoader();
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A code other than 200 ends here with no toast.
                if (jsonObject.getInt("code") == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // Every string in the result array is handled: the success text takes the
                    // success path, and any other string is shown as its own toast.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String str = jsonArray.getString(i);
                        if ("提交成功请等待系统审核".equals(str)) {
                            ToastUtil.toastShortMessage("提交成功请等待系统审核");
                            //成功状态
                            MemberProfileUtil.getInstance().setUpdate(true);
                            Intent intent = new Intent(AuthenticationUploadActivity.this, AuthenticationActivity.class);
                            startActivity(intent);

                        } else {
                            ToastUtil.toastShortMessage(str);
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON or missing keys end in a failure toast.
                e.printStackTrace();
                ToastUtil.toastShortMessage("提交失败");
            }
        }

        @Override
        public void onError(String msg) {
            // The loader is closed on transport errors too, so it never stays on screen after a
            // failed request.
            LoaderUtils.closeLoader();
            ToastUtil.toastShortMessage("提交失败");
        }
    };
}
