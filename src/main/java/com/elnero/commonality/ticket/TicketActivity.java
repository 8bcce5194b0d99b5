/*
 * A screen for giving a number of tickets to another user. On start it loads the profile to find
 * how many tickets are held, and a text watcher enables the send button only for counts from 1 up
 * to that number. Pressing send asks for the payment password and then posts the gift to the
 * server. On success the static callListener is told the count and the leave message, and the
 * screen closes. Server errors are shown as a toast or as a dialog leading to password setup.
 */
package com.elnero.commonality.ticket;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnero.commonality.R;
import com.elnero.commonality.Vo;
import com.elnero.commonality.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.ErrorDialog;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.PayPasswordUtil;
import com.elnero.commonality.view.PayPasswordView;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketActivity extends BaseActivity implements View.OnClickListener {

    private String TAG=TicketActivity.class.getName();
    private ImageView close;

    private TextView numText;
    private EditText editText;
    private Button button;
    private EditText leaveInput;
    private String inputNum;
    /**
     * Static, so it is shared by every instance; the caller sets it before opening this screen.
     * When it is null, a successful gift only closes the screen.
     */
    public static onTicketCallListener callListener;
    /**
     * Stays 0 until the profile reply arrives, so the watcher rejects every positive count typed
     * before then.
     */
    private int ticketNum=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ic_more_ticket);
        initView();
        // The second argument is null here, and the reply's shipNumber becomes the limit for valid
        // input. A reply with another code or statusCode, a JSON error, or onError leaves the
        // count at 0 and the label unchanged.
        LoaderUserProfile.getInstance().profile(MemberProfileUtil.getInstance().getToken(), null, new HttpListener() {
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
                           ticketNum= data.getInt("shipNumber");
                            numText.setText("船票数量："+ticketNum+"张");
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
        close=findViewById(R.id.close_send_ticket);
        numText=findViewById(R.id.ticket_send_num);
        editText=findViewById(R.id.ticket_send_input);
        button=findViewById(R.id.ticket_send_button);
        leaveInput=findViewById(R.id.ticket_send_leave_input);
        close.setOnClickListener(this);
        button.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key=s.toString();
                boolean valid;
                try {
                    // TextUtils.equals runs before parseInt, so "0" is rejected without parsing.
                    // Example with ticketNum 5: "3" enables the button and "6" disables it. Text
                    // that is not a number, or is too large for an int, throws and is caught
                    // below.
                    valid=!TextUtils.isEmpty(key)&&!TextUtils.equals("0",key)&&Integer.parseInt(key)<=ticketNum;
                } catch (NumberFormatException e) {
                    valid=false;
                }
                if (valid) {
                    button.setEnabled(true);
                    button.setBackground(getResources().getDrawable(R.drawable.blue_boder));
                }else{
                    button.setEnabled(false);
                    button.setBackground(getResources().getDrawable(R.drawable.blue_unselected));
                }
            }
        });

    }


    @Override
    public void onClick(View view) {
        int id=view.getId();
        if (id==R.id.close_send_ticket){
            finish();
        }else if (id==R.id.ticket_send_button){

            // Kept in a field because the response handler reports this same value to callListener
            // after the request finishes.
            inputNum=editText.getText().toString();

            // Checked again on click because the button state is only a visual guard; an empty or
            // zero count returns before the password dialog opens.
            if (TextUtils.isEmpty(inputNum)||Integer.parseInt(inputNum)==0){
                return;
            }
            // The request is sent only after the password entry completes, and the entered
            // password goes into the payPassword parameter.
            PayPasswordUtil.getInstance().verifyPay(this, new PayPasswordView.OnPasswordCompleteListener() {
                @Override
                public void onComplete(String password) {
                   sendTicket(password,inputNum);
                }
            });
        }
    }


    /**
     * Posts the token, Vo.getUserId() as the receiving user, the count and the password; the reply
     * goes to the httpListener field.
     */
    private void sendTicket(String pay,String num){
        AsyncHttpConnect asyncHttpConnect=new AsyncHttpConnect();
        HttpParam param=new HttpParam();
        param.url= "http://203.0.113.10:9501/api/user/give/ship";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("givenUserId",Vo.getUserId());
        param.param.add("shipNum",num);
        param.param.add("payPassword",pay);

        param.httpListener=httpListener;
        asyncHttpConnect.execute(param);
    }
    /**
     * A field initializer, so it is set when the activity is constructed, before any click can
     * call sendTicket.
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
                        if (callListener!=null){
                            // The leave message is read at response time, not at the moment the
                            // user clicked send.
                            callListener.onCall(inputNum,leaveInput.getText().toString());
                        }
                        finish();
                    }else{
                        // When statusCode is not 1, data holds an error message, not an object.
                        String error=result.getString("data");
                        // Only the server's exact message for a missing payment password opens the
                        // dialog, and confirming it navigates to the authentication route.
                        if ("未设置支付密码".equals(error)){
                            ErrorDialog.getInstance().showError(TicketActivity.this,"未设置支付密码无法赠送！","去设置", new ErrorDialog.ErrorDialogConfirmListener() {
                                @Override
                                public void onConfirm(boolean confirm) {
                                    if (confirm){
                                        ARouter.getInstance().build("/app/authentication").navigation();
                                    }
                                }
                            });
                        }else{
                            ToastUtil.shortToast(error);
                        }

                    }
                }else{
                    // A code other than 200 gives a generic failure toast. A JSON parse error only
                    // prints a stack trace, and the screen stays open.
                    ToastUtil.shortToast("赠送失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onError(String msg) {
            ToastUtil.shortToast("赠送失败");
        }
    };
    public interface onTicketCallListener{
        void onCall(String num,String input);
    }
}
