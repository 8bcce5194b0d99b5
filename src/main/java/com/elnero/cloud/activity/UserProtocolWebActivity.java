/*
 * Shows a static page from the protocol_web_activity layout whose only interaction is the close
 * icon, which finishes the activity.
 */
package com.elnero.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elnero.cloud.R;
import com.elnero.commonality.base.BaseActivity;

/**
 * 第三方服务和隐私：本应用接入的第三方 SDK 及其收集的信息（文字在 third_party_privacy 中）
 */
public class UserProtocolWebActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol_web_activity);
        // Called only after setContentView, because findViewById needs the inflated layout.
        initView();
    }

    @Override
    public void initView() {
        ImageView close = findViewById(R.id.close_protocol_web_activity);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_protocol_web_activity) {
            finish();
        }
    }
}
