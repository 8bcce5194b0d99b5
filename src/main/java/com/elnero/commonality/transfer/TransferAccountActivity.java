/*
 * A transfer screen that sends money to the user whose id Vo.getUserId() holds. On start it loads
 * that user's profile to show the avatar and name. Any text in the amount field enables the send
 * button. On click, the amount and message are checked, a payment password is requested, and a
 * transfer request is posted. On success, a JSON summary of money, transaction id, message and
 * name goes to the static callListener, and then the screen closes.
 */
package com.elnero.commonality.transfer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.Vo;
import com.elnero.commonality.base.BaseActivity;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.PayPasswordUtil;
import com.elnero.commonality.view.CustomMoneyView;
import com.elnero.commonality.view.InputView;
import com.elnero.commonality.view.PayPasswordView;
import com.elnero.commonality.view.RoundedImageView;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferAccountActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout close;
    private Button button;
    private RoundedImageView picture;
    private TextView nickText;
    private CustomMoneyView moneyInput;
    private InputView inputView;
    private boolean isMoney;
    /**
     * Static and shared by every instance. The success handler closes the screen only when this is
     * set, so with a null listener a successful transfer leaves the screen open.
     */
    public static onTransferAccountCallListener callListener;
    /**
     * Set at click time and read again in the response handler to build the summary, so it holds
     * the amount that was actually sent.
     */
    private double money;
    private String message;
    /**
     * Filled from the profile reply. If that reply never succeeds, it stays null and the summary's
     * name entry comes from a null value.
     */
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_account);
        initView();
        LoaderUserProfile.getInstance().profile(MemberProfileUtil.getInstance().getToken(), Vo.getUserId(), new HttpListener() {
            @Override
            public void onPostData(String json) {
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    int code=jsonObject.getInt("code");
                    if (code==200){
                        JSONObject result=jsonObject.getJSONObject("result");
                        int statusCode=result.getInt("statusCode");
                        if (statusCode==1){
                            JSONObject data=result.getJSONObject("data");
                            // The avatar is loaded only for a non-empty URL; otherwise the image
                            // view keeps its layout default.
                            if (!TextUtils.isEmpty(data.getString("headImgUrl"))){
                                GlideUtils.loaderHead(data.getString("headImgUrl"),picture);
                            }
                            userName=data.getString("name");
                            nickText.setText(""+userName);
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

    @Override
    public void initView() {
        close=findViewById(R.id.close_transfer_account);
        button=findViewById(R.id.transfer_account_btn);
        picture=findViewById(R.id.transfer_account_picture);
        nickText=findViewById(R.id.transfer_account_nick);
        moneyInput=findViewById(R.id.transfer_account_money);
        inputView=findViewById(R.id.transfer_account_input_view);
        inputView.setHintText("恭喜发财");
        close.setOnClickListener(this);
        button.setOnClickListener(this);
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String key=editable.toString();

                // Only checks that the text is non-empty; the amount itself is checked on click,
                // so "0" still enables the button.
                if (key.length()!=0){
                    isMoney=true;
                }else{
                    isMoney=false;
                }

                setView();
            }
        });
    }

    /**
     * Makes the button's enabled state and background follow isMoney, which the watcher updates on
     * every edit.
     */
    private void setView() {
        if (isMoney){
            button.setBackground(getResources().getDrawable(R.drawable.blue_boder));
            button.setEnabled(true);
        }else{
            button.setBackground(getResources().getDrawable(R.drawable.blue_unselected));
            button.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if (id==R.id.close_transfer_account) {
            finish();
        } else if (id==R.id.transfer_account_btn) {

            money=moneyInput.getMoney();
            message=inputView.getInputText();
            // Any amount under 0.01, including zero and negatives, returns silently. Example:
            // 0.005 is rejected, while 0.01 goes on to the password step.
            if (money==0||money<0.01){
                return;
            }
            // A null message falls back to the same text used as the input hint, so the summary
            // always carries a message.
            if (message==null){
                message="恭喜发财";
            }


            // Without a recipient id, the click does nothing and no password dialog appears.
            if (Vo.getUserId()==null){
                return;
            }
            // payTransfer receives the amount along with the screen, and transfer runs only after
            // the password entry completes.
            PayPasswordUtil.getInstance().payTransfer(this, money, new PayPasswordView.OnPasswordCompleteListener() {
                @Override
                public void onComplete(String password) {
                    transfer(Vo.getUserId(),money,password,message);
                }
            });
        }
    }

    /**
     * A field initializer, so it exists before any click can start transfer.
     */
    private HttpListener httpListener=new HttpListener() {
        @Override
        public void onPostData(String json) {
            try {
                JSONObject jsonObject=new JSONObject(json);

                int code=jsonObject.getInt("code");
                if (code==200){
                    JSONObject result=jsonObject.getJSONObject("result");
                    int statusCode=result.getInt("statusCode");
                    if (statusCode==1){
                        JSONObject object=result.getJSONObject("data");
                        // The server's key is transActionId, but it is passed on under the name
                        // transferId.
                        String transferId=object.getString("transActionId");
                        if (callListener!=null){
                            JSONObject msgObject=new JSONObject();
                            try {
                                // Example: an amount of 12.5 with message "hi" produces a summary
                                // whose money is 12.5, whose message is "hi", and which carries
                                // the server's transaction id and the loaded name.
                                msgObject.put("money",money);
                                msgObject.put("transferId",transferId);
                                msgObject.put("message",message);
                                msgObject.put("name",userName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callListener.onCall(msgObject.toString());
                            finish();
                        }
                    }else{
                        // When statusCode is not 1, data holds the error text, which is shown as a
                        // toast. A code other than 200 and onError show nothing.
                        String error=result.getString("data");
                        ToastUtil.shortToast(error);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String msg) {

        }
    };
    /**
     * Posts the token, recipient id, amount, password and message. The reply goes to httpListener,
     * which reads the money and message fields rather than these parameters.
     */
    private void transfer(String userId, double money,String pay,String msg) {
        AsyncHttpConnect connect=new AsyncHttpConnect();
        HttpParam httpParam=new HttpParam();
        httpParam.url="http://203.0.113.10:9501/api/account/transfer";
        httpParam.param.add("token",MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("whoId",userId);
        httpParam.param.add("money",money);
        httpParam.param.add("payPassword",pay);
        httpParam.param.add("message",msg);
        httpParam.httpListener=httpListener;
        connect.execute(httpParam);
    }


    public interface onTransferAccountCallListener{
        void onCall(String value);
    }
}
