/*
 * Shows the signed-in member's ship-ticket balance and lets them buy, sell or gift tickets, with
 * links to the three record lists and a detail page. load fetches the profile and fills the
 * balance, the sell and gift maximums and any amount already on sale. Each trade first asks for a
 * payment password through PayPasswordUtil, then posts to the server on a background request. The
 * shared ticketNum and isReturn fields are updated when a response reports success. Gifting also
 * sends a ticket message to the chosen friend over the IM SDK, and closing reports result 2000
 * once any trade has succeeded.
 */
package com.elnero.cloud.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.authentication.AuthenticationActivity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.friendSelected.FriendSelectedActivity;
import com.elnero.commonality.friendSelected.bean.FriendSelectedListBean;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.AppSettingManager;
import com.elnero.commonality.utils.ErrorDialog;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.PayPasswordUtil;
import com.elnero.commonality.view.ButtonView;
import com.elnero.commonality.view.PayPasswordView;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen for the ticket balance and its three trades; it handles all of its own clicks through
 * onClick.
 */
public class MemberTicketActivity extends BaseActivity implements View.OnClickListener {
    private String TAG=MemberTicketActivity.class.getName();
    /**
     * 关闭页面
     */
    private LinearLayout close;
    /**
     * 赠送记录
     */
    private TextView present;
    /**
     * 购买记录
     */
    private TextView buy;
    /**
     * 出售记录
     */
    private TextView sell;
    /**
     * 当前船票余额
     */
    private TextView balanceText;

    /**
     * Optional note that travels with a gift; sendMessage puts it into the chat message and clears
     * it once the message is sent.
     */
    private EditText msgInput;

    /**
     * 赠送给好友
     */
    private TextView selFriend;
    /**
     * 购买数量
     */
    private ButtonView buyButtonView;

    /**
     * 出售数量
     */
    private ButtonView sellButtonView;

    /**
     * 赠送费用数量
     */
    private ButtonView presentButtonView;
    /**
     * 出售船票按钮
     */
    private Button sellButton;
    /**
     * 支付按钮
     */
    private Button payButton;
    /**
     * 要支付的钱
     */
    private TextView payMoney;

    /**
     * Tapping this area opens the ticket detail page with request code 10001.
     */
    private LinearLayout detailBackground;

    /**
     * Starts false and becomes true after any sell, gift or buy request succeeds; the close button
     * then sets result 2000 before finishing.
     */
    private boolean isReturn;

    /**
     * Local copy of the balance. load sets it from the server, a gift subtracts from it in
     * checkData, and a purchase adds to it in playHttpListener.
     */
    private int ticketNum;

    /**
     * User id of the friend picked for a gift, set in onActivityResult; while it is null,
     * sendMessage sends nothing.
     */
    private String identifier;
    /**
     * initView must run before load, because load's callback writes into the views that initView
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_ticket);
        initView();

        load();
    }

    /**
     * Expects a response with code 200 and then result.statusCode 1. It sets the balance text and
     * caps both the sell and gift counters at that balance. Any other code, or a JSON error,
     * leaves the screen as it was, and a failed request is ignored.
     */
    private void load(){
        LoaderUserProfile.getInstance().profile(MemberProfileUtil.getInstance().getToken(),null,new HttpListener() {
            @Override
            public void onPostData(String result) {
                try {
                    JSONObject json=new JSONObject(result);
                    if(json.getInt("code")==200){
                        JSONObject resObject=json.getJSONObject("result");
                        if(resObject.getInt("statusCode")==1){
                            JSONObject dataObject=resObject.getJSONObject("data");
                            ticketNum=dataObject.getInt("shipNumber");
                            //当前船票
                            balanceText.setText(ticketNum+"张");
                            sellButtonView.setMaxNum(ticketNum);
                            presentButtonView.setMaxNum(ticketNum);
                            // sellingShip may be empty, the literal text null, or an object.
                            // getString on an object returns its JSON text, so the object case
                            // always reaches the else branch.
                            if(TextUtils.isEmpty(dataObject.getString("sellingShip"))||"null".equals(dataObject.getString("sellingShip"))){
                                sellButtonView.setNum(0);
                            }else {
                                JSONObject sellObject=dataObject.getJSONObject("sellingShip");//正在出售的船票

                                // The sell counter starts at the number of tickets the user
                                // already has on sale, not at zero.
                                sellButtonView.setNum(sellObject.getInt("shipNum"));
                            }
                        }else {
                            // A non-1 status carries its message in data, which is shown as a
                            // toast.
                            ToastUtil.toastShortMessage(resObject.getString("data"));
                        }
                    }
                } catch (JSONException exception){
                    exception.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    /**
     * Binds the views and routes every click to onClick. The sell button starts disabled with the
     * transparent border until the sell counter reports a positive number.
     */
    private void initView(){
        close=(LinearLayout) findViewById(R.id.close_member_ticket);
        present=(TextView) findViewById(R.id.member_ticket_present_record);
        buy=(TextView) findViewById(R.id.member_ticket_buy_record);
        sell=(TextView) findViewById(R.id.member_ticket_sell_record);
        balanceText=(TextView) findViewById(R.id.member_ticket_balance);
        selFriend=(TextView) findViewById(R.id.member_ticket_present_friend);
        buyButtonView=(ButtonView) findViewById(R.id.member_ticket_buy_buttonView);
        sellButtonView=(ButtonView) findViewById(R.id.member_ticket_sell_buttonView);
        presentButtonView=(ButtonView) findViewById(R.id.member_ticket_present_buttonView);
        sellButton=(Button) findViewById(R.id.member_ticket_sell_button);
        payButton=(Button) findViewById(R.id.member_ticket_pay_button);
        payMoney=(TextView) findViewById(R.id.member_ticket_pay_money);
        msgInput=(EditText) findViewById(R.id.member_ticket_present_msg);
        detailBackground=(LinearLayout) findViewById(R.id.member_ticket_detail);
        close.setOnClickListener(this);
        present.setOnClickListener(this);
        buy.setOnClickListener(this);
        sell.setOnClickListener(this);
        selFriend.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        detailBackground.setOnClickListener(this);
        sellButton.setEnabled(false);
        sellButton.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
        //卖船票操作
        sellButtonView.setViewListener(new ButtonView.ButtonViewListener() {
            @Override
            public void onCall(int number) {
                // isSell starts true, so the first callback after the screen opens is dropped and
                // only flips the flag. Later callbacks change the button state.
                if(isSell){
                    isSell=false;
                    return;
                }
                // A positive count enables selling. The button is disabled again only when
                // getSell() is 0 or the callback reports -1, so other cases keep the current
                // state.
                if(number>0){
                    sellButton.setEnabled(true);
                    sellButton.setBackground(getResources().getDrawable(R.drawable.blue_boder));
                }else if(sellButtonView.getSell()==0||number==-1){
                    sellButton.setEnabled(false);
                    sellButton.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
                }
            }
        });
        //买船票操作
        buyButtonView.setViewListener(new ButtonView.ButtonViewListener() {
            @Override
            public void onCall(int number) {
                // The counter can report -1, which is treated as zero tickets here.
                Log.e(TAG, "num==" + number);
                if (number==-1)
                    number=0;
                // The total is the price from AppSettingManager times the count. For example, an
                // integer price of 5 with 3 tickets shows 合计:15元, and -1 shows 合计:0元.
                payMoney.setText("合计:"+AppSettingManager.getInstance().getTicketMoney()*number+"元");
            }
        });
    }

    /**
     * Record pages get a type extra; the other cases start a trade or open another screen.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.close_member_ticket:
                // The result is set only when a trade succeeded, so the screen that opened this
                // one is told only then.
                if(isReturn){
                    intent=new Intent();
                    setResult(2000,intent);
                }
                finish();
                break;
            case R.id.member_ticket_present_record:
                intent=new Intent(this,MemberTicketRecordActivity.class);
                intent.putExtra("type",3);//赠送记录
                startActivity(intent);
                break;
            case R.id.member_ticket_buy_record:
                intent=new Intent(this,MemberTicketRecordActivity.class);
                intent.putExtra("type",1);//购买记录
                startActivity(intent);
                break;
            case R.id.member_ticket_sell_record:
                intent=new Intent(this,MemberTicketRecordActivity.class);
                intent.putExtra("type",2);//出售记录
                startActivity(intent);
                break;
            case R.id.member_ticket_present_friend:
                // A gift needs a non-zero count before the friend picker opens. The picker is
                // asked for a single friend (only = 1).
                if(presentButtonView.getNum()==0){
                    ToastUtil.toastShortMessage("请先选择赠送数量");
                    return;
                }
                // The gift counter is locked while the trade is in progress and unlocked again in
                // httpListener on success.
                presentButtonView.setUnInput(false);
                intent=new Intent(this, FriendSelectedActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("only",1);
                startActivityForResult(intent,FriendSelectedActivity.FRIEND_SELECTED_REQUEST_CODE);
                break;
            case R.id.member_ticket_sell_button:
                // The count is read now, so the sell request uses this value even if the counter
                // changes while the password dialog is open.
                int num=sellButtonView.getNum();
                sellButtonView.setUnInput(false);
                PayPasswordUtil.getInstance().verifyPay(this, new PayPasswordView.OnPasswordCompleteListener() {
                    @Override
                    public void onComplete(String payModel) {
                        sellTicket(payModel,num);
                    }
                });

                break;
            case R.id.member_ticket_pay_button://支付船票
                // Despite its name, this holds the ticket count. The same number goes to payWallet
                // and then to buyTicket as the quantity.
                int money=buyButtonView.getNum();
                if(money==0){
                    ToastUtil.toastShortMessage("请先选择购买数量");
                    return;
                }
                // The buy counter stays locked until playHttpListener unlocks and resets it after
                // a successful purchase.
                buyButtonView.setUnInput(false);
                PayPasswordUtil.getInstance().payWallet(this, "购买船票", money, new PayPasswordView.OnPasswordCompleteListener() {
                    @Override
                    public void onComplete(String payModel) {
                        buyTicket(money,payModel);
                    }
                });
                break;
            case R.id.member_ticket_detail://查看详情
                intent=new Intent(this,MemberTicketDetailActivity.class);
                startActivityForResult(intent,10001);
                break;
        }
    }

    /**
     * Acts only on request code 10001 carrying FriendSelectedActivity's result code. An empty list
     * shows an error toast, otherwise the first friend is used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==10001){
            if(resultCode==FriendSelectedActivity.FRIEND_SELECTED_RESULT_CODE){
                final List<FriendSelectedListBean> list=(List<FriendSelectedListBean>) data.getSerializableExtra("list");
                if(list.size()==0){
                    ToastUtil.toastShortMessage("好友选择出错");
                    return;
                }
                FriendSelectedListBean bean=list.get(0);
                // Stored so that sendMessage can address the gift message after the server
                // confirms the gift.
                identifier=bean.getUserId();
                PayPasswordUtil.getInstance().verifyPay(this, new PayPasswordView.OnPasswordCompleteListener() {
                    @Override
                    public void onComplete(String payModel) {
                        // The gift count is read when the password is entered, not when the friend
                        // was picked.
                        giveTicket(bean.getUserId(),presentButtonView.getNum(),payModel);
                    }
                });

            }
        }
    }

    /**
     * The back key always sets result 2000, whether or not a trade happened, and the normal back
     * handling still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK){
            Intent intent=new Intent();
            setResult(2000,intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 扣减船票并刷新显示
     */
    private void checkData(int num){
        // For example, a balance of 10 minus a gift of 3 gives 7. Both counters are capped at 7
        // and the gift counter is reset.
        ticketNum-=num;
        balanceText.setText(ticketNum+"张");
        sellButtonView.setMaxNum(ticketNum);
        presentButtonView.setMaxNum(ticketNum);
        presentButtonView.resetNum();
    }

    /**
     * True only until the first sell-counter callback; see the listener in initView.
     */
    private boolean isSell=true;

    /**
     * 赠送船票
     */
    private HttpListener httpListener=new HttpListener() {
        // Shared by every gift request from giveTicket. On success it marks isReturn, shows the
        // success dialog, messages the friend and updates the balance.
        @Override
        public void onPostData(String result) {
            try {
                JSONObject jsonObject=new JSONObject(result);
                if(jsonObject.getInt("code")==200){
                    JSONObject result1=jsonObject.getJSONObject("result");
                    if(result1.getInt("statusCode")==1){
                        isReturn=true;
                        LoaderUtils.toastDialog(MemberTicketActivity.this,2);
                        // The order matters: sendMessage and checkData both read the gift count,
                        // and checkData resets that counter, so the message is sent first.
                        sendMessage(presentButtonView.getNum());
                        presentButtonView.setUnInput(true);
                        checkData(presentButtonView.getNum());
                    }else {
                        String error=result1.getString("data");
                        // The server reports a missing payment password by this exact text, which
                        // opens a dialog that leads to AuthenticationActivity. Any other text is
                        // shown as a toast.
                        if(TextUtils.equals("未设置支付密码",error)){
                            ErrorDialog.getInstance().showError(MemberTicketActivity.this, "未设置支付密码！", "去设置", new ErrorDialog.ErrorDialogConfirmListener() {
                                @Override
                                public void onConfirm(boolean confirm) {
                                    if(confirm){
                                        Intent intent=new Intent(MemberTicketActivity.this, AuthenticationActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }else {
                            ToastUtil.toastShortMessage(error);
                        }
                    }
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {
            ToastUtil.toastShortMessage(error);
        }
    };

    /**
     * 出售船票
     */
    private void sellTicket(String payPav,int amount){
        // Posts the token, the count and the password; the result is handled by the listener built
        // here.
        AsyncHttpConnect asyncHttpConnect=new AsyncHttpConnect();
        HttpParam httpParam=new HttpParam();
        httpParam.url="http://203.0.113.10:9501/api/user/sell/ship";
        httpParam.param.add("token",MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("shipNum",amount);
        httpParam.param.add("payPassword",payPav);
        httpParam.httpListener=new HttpListener() {
            @Override
            public void onPostData(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    if(jsonObject.getInt("code")==200){
                        JSONObject json=jsonObject.getJSONObject("result");
                        // On success the counter is unlocked and the button disabled. The balance
                        // is then fetched again with load instead of being changed locally.
                        if(json.getInt("statusCode")==1){
                            isReturn=true;
                            sellButtonView.setUnInput(true);
                            sellButton.setEnabled(false);
                            sellButton.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
                            load();
                            LoaderUtils.toastDialog(MemberTicketActivity.this,1);
                        }else {
                            String error=json.getString("data");
                            if(TextUtils.equals("未设置支付密码",error)){
                                // Same missing-password handling as in the gift and buy listeners.
                                ErrorDialog.getInstance().showError(MemberTicketActivity.this, "未设置支付密码！", "去设置", new ErrorDialog.ErrorDialogConfirmListener() {
                                    @Override
                                    public void onConfirm(boolean confirm) {
                                        if(confirm){
                                            Intent intent=new Intent(MemberTicketActivity.this, AuthenticationActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }else {
                                ToastUtil.toastShortMessage(error);
                            }
                        }
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtil.toastShortMessage(error);
            }
        };
        asyncHttpConnect.execute(httpParam);
    }

    /**
     *
     * @param usid
     * @param amount
     */
    private void giveTicket(String usid,int amount,String payPwa){
        // Sends the friend's id, the count and the password. The reply goes to the shared
        // httpListener field, which reads the count from presentButtonView again.
        AsyncHttpConnect asyncHttpConnect=new AsyncHttpConnect();
        HttpParam httpParam=new HttpParam();
        httpParam.url="http://203.0.113.10:9501/api/user/give/ship";
        httpParam.param.add("token",MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("givenUserId",usid);
        httpParam.param.add("shipNum",amount);
        httpParam.param.add("payPassword",payPwa);
        httpParam.httpListener=httpListener;
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * 买船票
     */
    private HttpListener playHttpListener=new HttpListener() {
        // Handles purchase responses in the same code/statusCode shape as the other requests.
        @Override
        public void onPostData(String result) {
            try {
                JSONObject jsonObject=new JSONObject(result);
                if(jsonObject.getInt("code")==200){
                    JSONObject json=jsonObject.getJSONObject("result");
                    if(json.getInt("statusCode")==1){
                        isReturn=true;
                        // The amount added is read from the buy counter before resetNum clears it.
                        // For example, 7 owned plus 2 bought gives 9, and 9 becomes the new cap
                        // for selling and gifting.
                        ticketNum+=buyButtonView.getNum();
                        balanceText.setText(ticketNum+"张");
                        sellButtonView.setMaxNum(ticketNum);
                        presentButtonView.setMaxNum(ticketNum);
                        buyButtonView.setUnInput(true);
                        buyButtonView.resetNum();
                        ToastUtil.toastShortMessage("购买成功!");
                    }else {
                        String error=json.getString("data");
                        // A missing payment password opens the settings dialog; any other error
                        // text is shown as a toast.
                        if(TextUtils.equals("未设置支付密码",error)){
                            ErrorDialog.getInstance().showError(MemberTicketActivity.this, "未设置支付密码！", "去设置", new ErrorDialog.ErrorDialogConfirmListener() {
                                @Override
                                public void onConfirm(boolean confirm) {
                                    if(confirm){
                                        Intent intent=new Intent(MemberTicketActivity.this, AuthenticationActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }else {
                            ToastUtil.toastShortMessage(error);
                        }
                    }
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {
            ToastUtil.toastShortMessage(error);
        }
    };

    /**
     * 购买船票
     * @param amount
     */
    private void buyTicket(int amount,String pwd){
        // Apart from the token, the count and the password, sellerUserId, type and payType are
        // sent with the fixed values shown.
        AsyncHttpConnect asyncHttpConnect=new AsyncHttpConnect();
        HttpParam httpParam=new HttpParam();
        httpParam.url="http://203.0.113.10:9501/api/user/buy/ship/ticket";
        httpParam.param.add("token",MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("sellerUserId",1);
        httpParam.param.add("type",2);
        httpParam.param.add("shipNum",amount);
        httpParam.param.add("payType",1);
        httpParam.param.add("payPassword",pwd);
        httpParam.httpListener=playHttpListener;
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * 发送消息
     */
    private void sendMessage(int number){

        // No friend has been picked, so there is no one to send the gift message to.
        if(identifier==null){
            return;
        }
        // Opens the one-to-one conversation with the chosen friend.
        TIMConversation conversation= TIMManager.getInstance().getConversation(TIMConversationType.C2C,identifier);

        // The message carries the gifted count and the current note text.
        TIMMessage timMessage= MessageInfoUtil.buildTicketMessage(number,msgInput.getText().toString());
        conversation.sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                // A failed send is only logged; the gift itself has already succeeded on the
                // server.
                Log.e(TAG, "onError: "+i+s );
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // The note is cleared only after a successful send, so a failed send keeps it in
                // the input.
                msgInput.setText("");
            }
        });
    }
}
