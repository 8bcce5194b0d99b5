/*
 * Screen for buying a seller's ship tickets. onCreate reads the seller id and a SellingShip offer
 * from the launching intent and shows the offer's count and price. The buy button opens the wallet
 * pay-password prompt, and the entered password is sent with the ticket request. httpListener
 * parses the reply. On success it returns RESULT_OK to the caller and closes the screen. On
 * failure it either offers to open the authentication screen when no pay password is set, or shows
 * the server message as a toast. userId and sellingShip are set once in onCreate and read by every
 * later step.
 */
package com.elnero.cloud.activity.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.authentication.AuthenticationActivity;
import com.elnero.cloud.activity.friend.bean.FriendInfoEntity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.ErrorDialog;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.PayPasswordUtil;
import com.elnero.commonality.view.PayPasswordView;
import com.elnero.commonality.view.StatusBarLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyTicket extends BaseActivity implements View.OnClickListener {

    private StatusBarLayout barLayout;
    private Button button;
    private TextView numText,moneyText;
    private String userId;
    /**
     * Offer passed in under the "sellingShip" extra. It supplies the ticket count, the price and
     * the offer id for the request. It stays null when the extra is missing, which disables
     * buying.
     */
    private FriendInfoEntity.SellingShip sellingShip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_ticket);
        initView();
        userId = getIntent().getStringExtra("usid");
        sellingShip = (FriendInfoEntity.SellingShip) getIntent().getSerializableExtra("sellingShip");
        // Without the offer the labels keep their layout text, and the buy button returns early in
        // onClick.
        if(sellingShip!=null) {
            // The count gets the 张 unit suffix, so an offer of 5 tickets shows "5张". The price
            // line repeats getPayMoney with a fixed unit-price note.
            numText.setText(sellingShip.getShipNum()+"张");
            moneyText.setText("价格:"+sellingShip.getPayMoney()+"元（单价1元）");
        }
    }

    private void initView(){
        barLayout = findViewById(R.id.buy_tick_close);
        button = findViewById(R.id.buy_ticket_btn);
        numText = findViewById(R.id.buy_ticket_num);
        moneyText = findViewById(R.id.buy_ticket_money);
        // The status bar's own item listener is what closes the screen.
        barLayout.setOnItemClickListener(view -> {
            finish();
        });
        button.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.buy_tick_close:
                finish();
                break;
            case R.id.buy_ticket_btn:
                // Both the offer and the seller id are needed to build the request, so a missing
                // one makes the tap do nothing.
                if(sellingShip==null||TextUtils.isEmpty(userId))return;
                // The prompt charges getPayMoney against the wallet. buyTicket runs only once the
                // user completes the password, and the password is forwarded as entered.
                PayPasswordUtil.getInstance().payWallet(this, "购买船票", sellingShip.getPayMoney(), new PayPasswordView.OnPasswordCompleteListener() {
                    @Override
                    public void onComplete(String psd) {
                        buyTicket(userId,sellingShip.getShipNum(),psd);
                    }
                });
                break;
        }
    }
    /**
     * Posts the purchase asynchronously for the whole offer quantity with type and payType fixed
     * at 1. The offer id is read from the sellingShip field rather than a parameter, so the field
     * must be set here.
     */
    private void buyTicket(String usid,int num,String pwd){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        //购票(兑换)
        httpParam.url = "http://203.0.113.10:9501/api/user/buy/ship/ticket";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("sellerUserId",usid);
        httpParam.param.add("type",1);
        httpParam.param.add("shipNum",num);
        httpParam.param.add("payType",1);
        httpParam.param.add("payPassword", pwd);
        httpParam.param.add("id",sellingShip.getId());
        // The reply goes to httpListener, which runs the success and failure handling below.
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Success needs two levels of status: the outer code must be 200 and the inner
                // statusCode must be 1. A non-200 reply falls through with no visible change.
                if (jsonObject.getInt("code") == 200) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    if (result.getInt("statusCode") == 1) {
                        // RESULT_OK tells the launching screen the purchase went through before
                        // this screen closes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String message = result.getString("data");
                        // On failure the data field holds a message. The exact text for an unset
                        // pay password leads to a dialog whose confirm opens
                        // AuthenticationActivity. Any other message is shown as a short toast.
                        if(TextUtils.equals("未设置支付密码",message)){
                            ErrorDialog.getInstance().showError(BuyTicket.this, "未设置支付密码无法购买！", "去设置", new ErrorDialog.ErrorDialogConfirmListener() {
                                @Override
                                public void onConfirm(boolean isConfirm) {
                                    if(isConfirm){
                                        Intent intent = new Intent(BuyTicket.this, AuthenticationActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }else{
                            ToastUtil.toastShortMessage(message);
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing key ends here with only a stack trace, and the
                // screen stays open.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {

        }
    };
}
