/*
 * Collects an amount, a packet count and a greeting for a red packet, asks for a pay password, and
 * posts the packet to the server. initView wires the inputs and keeps the send button disabled
 * until the amount text is non-empty and not "0". onClick reads the fields and opens the password
 * prompt through PayPasswordUtil, and the password callback calls sendRedPackage. The reply
 * reaches httpListener, which on success passes the returned data to the static callListener and
 * closes the screen, and otherwise shows a toast. The count row is shown only when Vo.isIsGroup()
 * is true.
 */
package com.elnero.commonality.packet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnero.commonality.R;
import com.elnero.commonality.Vo;
import com.elnero.commonality.bar.StatusBarUtil;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.PayPasswordUtil;
import com.elnero.commonality.view.CustomMoneyView;
import com.elnero.commonality.view.PayPasswordView;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketActivity extends Activity implements View.OnClickListener{
    private String TAG = RedPacketActivity.class.getName();

    private CustomMoneyView moneyInput;
    private EditText numInput;
    private EditText messageInput;

    private LinearLayout close;
    private Button sendBtn;
    private LinearLayout recordBtn;

    private RelativeLayout numBackground;

    /**
     * inputMoney, num and message are written by onClick and read again later by the password
     * callback, so they hold the values from the most recent send tap.
     */
    private double inputMoney;
    /**
     * Defaults to one packet; initView also writes "1" into numInput, so with the count row hidden
     * onClick still reads 1 from the field.
     */
    private String num = "1";
    private String message;

    /**
     * Static, so every instance shares it; it must be set before a send completes for the result
     * to be delivered, and when it is null a successful send only closes the screen.
     */
    public static onRedPacketCallListener callListener;
    private void initView() {
        close = findViewById(R.id.close_red_packet);
        sendBtn = findViewById(R.id.red_packet_send_button);
        recordBtn = findViewById(R.id.red_packet_record);
        moneyInput = findViewById(R.id.red_packet_money_input);
        numInput = findViewById(R.id.red_packet_num_input);
        messageInput = findViewById(R.id.red_packet_message_input);
        numBackground = findViewById(R.id.red_packet_num_background);



        // Seeds the count so a single packet is requested when the count row is hidden.
        numInput.setText("1");

        close.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        recordBtn.setOnClickListener(this);

        // Starts disabled because the amount field starts empty; only the amount watcher below
        // turns it on.
        sendBtn.setEnabled(false);




        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only the raw text is checked here: an empty field or exactly "0" disables
                // sending, while text such as "0.00" passes, which is why onClick checks the
                // parsed amount again.
                if(s.toString().length() > 0  && !TextUtils.equals("0",s.toString())){
                    sendBtn.setBackground(getResources().getDrawable(R.drawable.red_packet_background));
                    sendBtn.setEnabled(true);
                }else{
                    sendBtn.setBackground(getResources().getDrawable(R.drawable.red_packet_unselected));
                    sendBtn.setEnabled(false);
                }
            }
        });


    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_packet_activity);
        StatusBarUtil.setRootViewFitsSystemWindows(this,true);
        StatusBarUtil.setStatusBarColor(this,R.color.red_package);
        initView();

        // When Vo.isIsGroup() is false the count row is hidden and numInput keeps the preset "1".
        if(Vo.isIsGroup()){
            numBackground.setVisibility(View.VISIBLE);
        }else{
            numBackground.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_red_packet) {
            finish();
        } else if (id == R.id.red_packet_send_button) {
                // 发红包
                inputMoney = moneyInput.getMoney();
                num = numInput.getText().toString();
                String s = messageInput.getText().toString();
                // Any amount below 0.01, including zero or a negative value, ends the tap silently
                // without opening the password prompt.
                if(inputMoney == 0  || inputMoney < 0.01){
                    return;
                }
                // An empty greeting is replaced by a fixed default text, so the request always
                // carries a message.
                if("".equals(s) ){
                    message = "恭喜发财";
                }else{
                    message = s;
                }

                // Nothing is sent here; sendRedPackage runs only when the password view reports a
                // completed password, and it uses the field values captured above.
                PayPasswordUtil.getInstance().payRedPacket(this, inputMoney, new PayPasswordView.OnPasswordCompleteListener() {
                    @Override
                    public void onComplete(String password) {
                        sendRedPackage(inputMoney,num,password,message);
                    }
                });

        } else if (id == R.id.red_packet_record) {
                // 红包记录
                Intent intent = new Intent(this ,RedPacketRecordActivity.class);
                startActivity(intent);
        }
    }

    /**
     * 发红包
     */
    private void sendRedPackage(double money,String num,String pwd,String msg){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/send/redpacket";
        // Each value goes to the request as a parameter alongside the stored login token; the
        // reply arrives asynchronously in httpListener.
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("money", money);
        param.param.add("num",num);
        param.param.add("password",pwd);
        param.param.add("message",msg);
        param.httpListener = httpListener;
        asyncHttpConnect.execute(param);
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Success needs two checks: the outer code must be 200 and the inner statusCode
                // must be 1. Any other outer code ends with no message to the user.
                if(jsonObject.getInt("code") == 200){
                    JSONObject result = jsonObject.getJSONObject("result");
                    if(result.getInt("statusCode") == 1){
                        if(callListener != null){
                            callListener.onCall(result.getString("data"));
                        }
                        finish();
                    }else{
                        // When the inner status is not 1, the server's data text is shown as the
                        // toast and the screen stays open so the user can retry.
                        Toast.makeText(RedPacketActivity.this, result.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that cannot be parsed may still mean the packet went out, so the toast
                // sends the user to the record screen instead of reporting a failure.
                Toast.makeText(RedPacketActivity.this, "红包发送结果未知，请查看红包记录", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(String msg) {
            // Transport errors only show a timeout toast; the screen and its inputs stay as they
            // were.
            ToastUtil.shortToast("网络超时...");
        }
    };

    /**
     * Receives the server's data string after a successful send.
     */
    public interface onRedPacketCallListener{
        void onCall(String value);
    }

}
