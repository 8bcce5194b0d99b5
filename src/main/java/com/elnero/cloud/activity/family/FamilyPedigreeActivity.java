/*
 * Shows the family tree JSON passed in the intent inside a custom web view, or a short toast when
 * none was passed; any status bar click closes the screen.
 */
package com.elnero.cloud.activity.family;

import android.os.Bundle;
import android.text.TextUtils;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.view.CustomWebView;
import com.elnero.commonality.view.StatusBarLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class FamilyPedigreeActivity extends BaseActivity {
            /**
             * Extra key for the tree as a JSON string; a missing or empty value leads to the toast
             * and leaves the web view without data.
             */
            public static final String FAMILY_PEDIGREE_KEY="pedigree_json";

           private StatusBarLayout barLayout;
           private CustomWebView customWebView;

           private String json;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.family_pedigree_activity);
        initView();

        json=getIntent().getStringExtra(FAMILY_PEDIGREE_KEY);
        if(!TextUtils.isEmpty(json)){
            customWebView.setJson(json);
        }else{
            ToastUtil.toastShortMessage("你还没有家谱!");
        }
    }

    private void initView(){
        barLayout=findViewById(R.id.family_pedigree_status);
        customWebView=findViewById(R.id.family_pedigree_web);
        // All three web view callbacks are empty, so member taps and the page-finished event have
        // no effect on this screen.
        customWebView.setClickListener(new CustomWebView.onCustomWebViewOnClickListener() {
            @Override
            public void onClick(String userId, String userName, int status) {

            }

            @Override
            public void onClick(String userId, String userName, int status, String serial) {

            }

            @Override
            public void onPageFinished() {

            }
        });
        barLayout.setOnItemClickListener(function -> {
            finish();
        });
    }
}
