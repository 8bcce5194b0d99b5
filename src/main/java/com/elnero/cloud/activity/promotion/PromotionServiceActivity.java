/*
 * Presents a booking form for one of three services and submits it. The int extra "type" from
 * PromotionActivity picks the title and explanation and is mapped to the type value sent to the
 * server. Three TextWatchers keep one flag per field and call isInput, which enables the commit
 * button only while name, mobile and address are all non-empty. The click handler then checks the
 * content more strictly before insertService posts the form. A success reply opens
 * PromotionRecordActivity and closes this form, and a separate link places a phone call after
 * checking the call permission where runtime permissions apply.
 */
package com.elnero.cloud.activity.promotion;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.RegularUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionServiceActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = PromotionServiceActivity.class.getName();

    private ImageView close;

    private TextView title, explain, know;

    private EditText nameEdit, mobileEdit, addressEdit;

    private Button commit;

    /**
     * Type value sent to the server, set in onCreate from the incoming extra. It stays 0 if the
     * extra is missing or is not 1–3.
     */
    private int insertType;

    /**
     * Each flag is true while its EditText holds text; isInput reads all three.
     */
    private boolean isName, isMobile, isAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_service);
        initView();

        // Mapping: extra 1 sends 4, extra 2 sends 2, and extra 3 sends 1. Any other value,
        // including the default 0, leaves the title and explanation as the layout defines them.
        int type = getIntent().getIntExtra("type", 0);
        switch (type) {
            case 1 :
                insertType = 4;
                title.setText(getResources().getString(R.string.promotion_camera_service));
                explain.setText(getResources().getString(R.string.promotion_camera_service_explain));
                break;

            case 2 :
                insertType = 2;
                title.setText(getResources().getString(R.string.promotion_photo_service));
                explain.setText(getResources().getString(R.string.promotion_photo_service_explain));
                break;

            case 3 :
                insertType = 1;
                title.setText(getResources().getString(R.string.promotion_write_service));
                explain.setText(getResources().getString(R.string.promotion_write_service_explain));
                break;
        }

        String content = getResources().getString(R.string.promotion_service_know);
        SpannableString spanTwo = new SpannableString(content);
        // Colours from index 5 to the end of the string, so the first five characters keep the
        // normal colour; in a 12-character string, characters 5–11 are coloured. The string must
        // have at least 5 characters, or setSpan throws.
        spanTwo.setSpan(new ForegroundColorSpan(Color.parseColor("#1a70db")),
                5, content.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        know.setText(spanTwo);
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.close_promotion_service);
        title = (TextView) findViewById(R.id.promotion_service_title);
        explain = (TextView) findViewById(R.id.promotion_service_explain);
        know = (TextView) findViewById(R.id.promotion_service_know);
        commit = (Button) findViewById(R.id.promotion_service_commit);
        nameEdit = (EditText) findViewById(R.id.promotion_service_name);
        mobileEdit = (EditText) findViewById(R.id.promotion_service_mobile);
        addressEdit = (EditText) findViewById(R.id.promotion_service_address);

        close.setOnClickListener(this);
        commit.setOnClickListener(this);
        know.setOnClickListener(this);

        // Only afterTextChanged does any work. The three watchers differ only in which flag they
        // set.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    isName = false;
                } else {
                    isName = true;
                }
                isInput();
            }
        });

        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    isMobile = false;
                } else {
                    isMobile = true;
                }
                isInput();
            }
        });

        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    isAddress = false;
                } else {
                    isAddress = true;
                }
                isInput();
            }
        });
    }

    /**
     * The button is enabled and gets the blue background only when all three flags are true. Any
     * empty field gives it the translucent background and disables it. Its state before any typing
     * comes from the layout.
     */
    private void isInput() {
        if (isName && isMobile && isAddress) {
            commit.setEnabled(true);
            commit.setBackground(getResources().getDrawable(R.drawable.blue_boder));
        } else {
            commit.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
            commit.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_promotion_service :
                finish();
                break;

            case R.id.promotion_service_know :
                // From API 23, CALL_PHONE is a runtime permission, so it is checked before
                // dialling. On older versions it is granted at install, and the call starts
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "0000-12345678"));
                        startActivity(intent);
                    } else {
                        // When the permission is not yet granted, only the permission request is
                        // shown and this tap places no call.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1000);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "0000-12345678"));
                    startActivity(intent);
                }
                break;

            case R.id.promotion_service_commit :
                String name = nameEdit.getText().toString();
                String mobile = mobileEdit.getText().toString();
                String address = addressEdit.getText().toString();
                // Each check shows a toast and returns before any request is sent. The name must
                // be non-empty, the mobile must pass RegularUtil.isMobileNO, and the address needs
                // at least 6 characters, so a 5-character address is rejected.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.toastShortMessage("请输入联系人");
                    return;
                }

                if (TextUtils.isEmpty(mobile) || !RegularUtil.getInstance().isMobileNO(mobile)) {
                    ToastUtil.toastShortMessage("号码不正确");
                    return;
                }

                if (TextUtils.isEmpty(address) || address.length() < 6) {
                    ToastUtil.toastShortMessage("地址最少填写至市级");
                    return;
                }

                insertService(name, mobile, address, insertType);

                break;
        }
    }

    /**
     * Posts the token, name, mobile, address and type in one AsyncHttpConnect task; the reply goes
     * to httpListener.
     */
    private void insertService(String name, String mmobile, String address, int type) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/business";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("name", name);
        param.param.add("mobile", mmobile);
        param.param.add("address", address);
        param.param.add("type", type);
        param.httpListener = httpListener;
        asyncHttpConnect.execute(new HttpParam[]{param});
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String result) {
            try {
                JSONObject object = new JSONObject(result);
                int code = object.getInt("code");
                // Only a 200 reply is examined. Within it, statusCode 1 means the booking was
                // saved, and any other value shows the server's data string; other codes and
                // malformed JSON produce no message.
                if (code == 200) {
                    JSONObject jsonResult = object.getJSONObject("result");
                    int statusCode = jsonResult.getInt("statusCode");
                    if (statusCode == 1) {
                        // 提交成功
                        Intent intent = new Intent(PromotionServiceActivity.this, PromotionRecordActivity.class);
                        // The record list starts fresh and this form finishes, so Back from the
                        // list does not return to the filled-in form.
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.toastShortMessage(jsonResult.getString("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String url) {

        }
    };
}
