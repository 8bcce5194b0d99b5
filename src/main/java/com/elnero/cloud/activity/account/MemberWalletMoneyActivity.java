/*
 * Shows the member's wallet balance and links to related pages. onCreate fetches the profile for
 * the stored token. When the reply has code 200 and statusCode 1, it writes data.money into
 * balanceText. The record and renew buttons open their own activities, and withdraw only shows a
 * coming-soon toast.
 */
package com.elnero.cloud.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Monetary fund page
 **/

public class MemberWalletMoneyActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout close;
    private TextView record;
    private Button renew;
    private Button withdraw;
    private TextView balanceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_wallet_pocket_money);
        initView();

        // money is read as a double and appended after the yuan sign, so 12.5 shows as ￥12.5 and
        // 10 shows as ￥10.0. A failed status or a JSON error leaves the layout's default balance
        // text.
        LoaderUserProfile.getInstance().profile(MemberProfileUtil.getInstance().getToken(), null, new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject json = jsonObject.getJSONObject("result");
                        if (json.getInt("statusCode") == 1) {
                            JSONObject object = json.getJSONObject("data");
                            balanceText.setText("￥" + object.getDouble("money"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    private void initView() {
        close = (LinearLayout) findViewById(R.id.close_member_wallet_pocket_money);
        record = (TextView) findViewById(R.id.member_wallet_pocket_money_record);
        renew = (Button) findViewById(R.id.member_wallet_pocket_money_renew);
        withdraw = (Button) findViewById(R.id.member_wallet_pocket_money_withdraw);
        balanceText = (TextView) findViewById(R.id.member_wallet_pocket_money_balance);
        close.setOnClickListener(this);
        record.setOnClickListener(this);
        renew.setOnClickListener(this);
        withdraw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The balance is fetched only in onCreate. Returning here from the record or renew page
        // shows the balance from when this page opened.
        switch (v.getId()) {
            case R.id.close_member_wallet_pocket_money:
                finish();
                break;
            case R.id.member_wallet_pocket_money_record:
                Intent intent = new Intent(MemberWalletMoneyActivity.this, MemberWalletTradingRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.member_wallet_pocket_money_renew:
                Intent renewIntent = new Intent(MemberWalletMoneyActivity.this, MemberWalletRenewActivity.class);
                startActivity(renewIntent);
                break;
            case R.id.member_wallet_pocket_money_withdraw:
                ToastUtil.toastShortMessage("敬请期待");
                break;
        }
    }

}
