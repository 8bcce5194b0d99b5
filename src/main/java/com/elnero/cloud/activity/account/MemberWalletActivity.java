/*
 * Shows the member's wallet balance and bank-card binding state, loaded from the user profile.
 * loadCard runs on create and again whenever the bank-card screen started with request code 100
 * returns. Its response fills the balance text and the card status, and stores realName and idCard
 * for the card screen's intent. The card row is disabled until the profile reports the member as
 * validated.
 */
package com.elnero.cloud.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberWalletActivity extends BaseActivity implements View.OnClickListener {
    private String TAG=MemberWalletActivity.class.getName();
    private ImageView close;
    private RelativeLayout pocket_money;
    private RelativeLayout bankCard;
    private TextView monerText;
    private TextView bankcardText;
    /**
     * Filled from the profile response and passed as extras to the bank-card screen; both are null
     * if that row is tapped before the first response is parsed.
     */
    private String realName;
    private String idCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_wallet);
        initView();
        loadCard();
    }

    private void loadCard() {
        // Uses the stored token with null as the second argument; the reply is parsed in this
        // inline listener.
        LoaderUserProfile.getInstance().profile(MemberProfileUtil.getInstance().getToken(), null, new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject=new JSONObject(data);

                    if (jsonObject.getInt("code")==200){
                        JSONObject json=jsonObject.getJSONObject("result");
                        if (json.getInt("statusCode")==1){
                            JSONObject object=json.getJSONObject("data");
                            // The balance is read as a double and concatenated, so 12.5 shows
                            // "￥12.5" and 10 shows "￥10.0".
                            monerText.setText("￥"+object.getDouble("money"));
                            // An isValiated value of 0 shows the prompt text and disables the card
                            // row, so taps on it do not reach onClick; no branch here enables the
                            // row again.
                            if (object.getInt("isValiated")==0){
                                bankcardText.setText("请完成实名认证");
                                bankCard.setEnabled(false);
                            }else {
                                // For a validated member, bindBankCard 1 shows the bound label,
                                // and any other value shows the unbound label in the theme color.
                                if (object.getInt("bindBankCard")==1){
                                    bankcardText.setText("已绑定");
                                }else {
                                    bankcardText.setText("未绑定");
                                    bankcardText.setTextColor(getResources().getColor(R.color.theme));
                                }
                            }
                            // Reading these after the UI updates means a missing field throws
                            // JSONException after the balance and card text are already set,
                            // leaving realName and idCard unchanged.
                            realName=object.getString("realName");
                            idCard=object.getString("idCard");
                        }else {
                            // When statusCode is not 1, data holds a message string shown as a
                            // short toast.
                            ToastUtil.toastShortMessage(json.getString("data"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so the texts keep their layout defaults or the last loaded
            // values.
            @Override
            public void onError(String msg) {

            }
        });
    }

    private void initView() {
        close=(ImageView) findViewById(R.id.close_member_wallet);
        pocket_money=(RelativeLayout) findViewById(R.id.member_wallet_pocket_money);
        bankCard=(RelativeLayout) findViewById(R.id.member_wallet_bankcard);
        monerText=(TextView)findViewById(R.id.member_wallet_pocket_money_text);
        bankcardText=(TextView) findViewById(R.id.member_wallet_bankcard_text);

        close.setOnClickListener(this);
        pocket_money.setOnClickListener(this);
        bankCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_member_wallet:
                finish();
                break;
            case R.id.member_wallet_pocket_money:
                Intent intent=new Intent(this,MemberWalletMoneyActivity.class);
                startActivity(intent);
                break;
            case R.id.member_wallet_bankcard:
                Intent intent1 =new Intent(this,MemberWalletBankCardActivity.class);
                intent1.putExtra("realName",realName);
                intent1.putExtra("idCard",idCard);
                // Request code 100 is what onActivityResult checks to refresh the card status on
                // return.
                startActivityForResult(intent1,100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any result code, including a cancelled result, so the card text reflects
        // whatever the bank-card screen changed.
        if (requestCode==100){
            loadCard();
        }
    }
}
