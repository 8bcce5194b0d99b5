/*
 * Shows an incoming transfer from its intent extras and lets the user accept it with one POST. A
 * missing or malformed json extra leaves the receive button disabled. A tap disables the button,
 * posts the token and transferId through AsyncHttpConnect, and re-enables the button when any
 * reply or error comes back.
 */
package com.elnero.commonality.transfer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnero.commonality.R;
import com.elnero.commonality.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.OnSingleClickListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transfer waiting to be received (extras "json": {transferId, money, message, name} and
 * "userName"). Confirming receives it; on success {@link #receiveCall} is told and the screen closes.
 */
public class TransferReceiveActivity extends BaseActivity {
    /**
     * A static callback set from outside; each successful receive calls whatever it holds at that
     * moment.
     */
    public static OnTransferReceiveCall receiveCall;

    private LinearLayout close;
    private TextView userText, moneyText, messageText;
    private Button receiveButton;
    private String transferId;

    public interface OnTransferReceiveCall {
        void call();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_receive);
        // Runs before the extras are read, because the text fields and button it finds are written
        // just below.
        initView();
        String userName = getIntent().getStringExtra("userName");
        userText.setText((userName == null ? "" : userName) + "向你转账");
        try {
            // getDouble makes money required: without it the catch disables the button, while
            // transferId and message fall back to empty strings through optString.
            JSONObject json = new JSONObject(getIntent().getStringExtra("json"));
            transferId = json.optString("transferId");
            moneyText.setText("￥" + json.getDouble("money"));
            messageText.setText(json.optString("message"));
        } catch (JSONException | NullPointerException e) {
            receiveButton.setEnabled(false);
        }
    }

    @Override
    public void initView() {
        close = findViewById(R.id.close_transfer_receive);
        userText = findViewById(R.id.transfer_receive_user);
        moneyText = findViewById(R.id.transfer_receive_money);
        messageText = findViewById(R.id.transfer_receive_message);
        receiveButton = findViewById(R.id.transfer_receive_button);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        receiveButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                receive();
            }
        });
    }

    private void receive() {
        // Stays disabled until a reply or error arrives, so a second request cannot start in the
        // meantime.
        receiveButton.setEnabled(false);
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/receive/transfer";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("id", transferId);
        param.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                // Re-enabled on every reply, including a success, before finish() closes the
                // screen.
                receiveButton.setEnabled(true);
                try {
                    JSONObject object = new JSONObject(data);
                    // There are two levels of status. Code 200 means the request was served, and
                    // result.statusCode 1 means the transfer was received; otherwise result.data
                    // is shown as the reason.
                    if (object.getInt("code") != 200) {
                        toast("数据错误！");
                        return;
                    }
                    JSONObject result = object.getJSONObject("result");
                    if (result.getInt("statusCode") == 1) {
                        if (receiveCall != null) receiveCall.call();
                        finish();
                    } else {
                        toast(result.getString("data"));
                    }
                } catch (JSONException e) {
                    toast("数据错误！");
                }
            }

            @Override
            public void onError(String err) {
                receiveButton.setEnabled(true);
                toast("网络超时...");
            }
        };
        new AsyncHttpConnect().execute(param);
    }

    private void toast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
