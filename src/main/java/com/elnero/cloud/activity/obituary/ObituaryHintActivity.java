package com.elnero.cloud.activity.obituary;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.bar.StatusBarUtil;

/**
 * 讣告说明: how an obituary is published (the steps of ObituaryActivity and ObituaryGenerateActivity).
 * Its button leads back to the friend's page, whose 发布讣告 entry starts the flow.
 */
public class ObituaryHintActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obituary_hint);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, R.color.theme_obituary);
        LinearLayout close = findViewById(R.id.close_obituary_hint);
        Button button = findViewById(R.id.obituary_hint_btn);
        close.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_obituary_hint:
            case R.id.obituary_hint_btn:
                finish();
                break;
        }
    }
}
