/*
 * Shows a fixed explanation of how much permanent storage each star level adds, with a close
 * button that finishes the screen.
 */
package com.elnero.cloud.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.utils.AppSettingManager;

public class MemberSpaceExplainActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout close;
    private TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_space_explain);

        initView();

        // The megabytes per level are read from AppSettingManager, which WelcomeActivity fills
        // from the settings reply at startup; for example, a stored size of 100 reads as 100M.
        textView.setText("星级每提升一级，可获得"+ AppSettingManager.getInstance().getStorageSize()+"M永久空间，该空间内容永久保存，子孙万代都可查阅其中信息。");
    }

    private void initView(){
        close = findViewById(R.id.close_member_space);
        textView = findViewById(R.id.member_space_explain_tv);

        close.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_member_space:
                finish();
                break;
        }
    }
}
