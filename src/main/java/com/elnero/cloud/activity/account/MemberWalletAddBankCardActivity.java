/*
 * Binds a bank card to the signed-in member. The page shows the holder name and masked ID number
 * from the launching intent, and it names the bank as the card number is typed. On confirm it asks
 * for the pay password, and the typed number and realName then go through the password callback
 * into addBank. The server reply reaches httpListener, which returns RESULT_OK and closes the page
 * on success. The close button and the back key both open a confirmation dialog instead of closing
 * directly.
 */
package com.elnero.cloud.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.BankCardUtils;
import com.elnero.commonality.utils.ErrorDialog;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.PayPasswordUtil;
import com.elnero.commonality.view.PayPasswordView;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add bank card page
 **/

public class MemberWalletAddBankCardActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private String TAG = MemberWalletAddBankCardActivity.class.getName();
    private EditText editText;
    private TextView usernameText;
    private TextView idacrdText;
    private TextView careType;
    private CheckBox checkBox;
    private ImageView scanButton;
    private ImageView close;
    private Button button;
    /**
     * Holder name from the launching intent; it is shown on screen and also sent as the realName
     * parameter of the bind request.
     */
    private String realName = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_wallet_add_bankcard);
        initView();
        realName = getIntent().getStringExtra("realName");
        // The masking below keeps characters 0–5 and 14–17 of this value, so it needs at least 18
        // characters. An 18-character ID shows its first six and last four characters with eight
        // asterisks between.
        String card = getIntent().getStringExtra("idCard");
        usernameText.setText(realName);
        // Show the ID number with its middle digits masked
        idacrdText.setText(card.substring(0,6) + "********" + card.substring(14,18));



    }

    private void initView() {
        close = (ImageView) findViewById(R.id.close_member_wallet_add_bank);
        editText = (EditText) findViewById(R.id.member_wallet_add_bank_input);
        careType = (TextView) findViewById(R.id.member_wallet_add_bank_type);
        checkBox = (CheckBox) findViewById(R.id.member_wallet_add_bank_checkBox);
        scanButton = (ImageView) findViewById(R.id.member_wallet_add_bank_scan);
        button = (Button) findViewById(R.id.member_wallet_add_bank_confirm);
        usernameText = (TextView) findViewById(R.id.member_wallet_add_bank_username);
        idacrdText = (TextView) findViewById(R.id.member_wallet_add_bank_idcard);

        close.setOnClickListener(this);
        editText.addTextChangedListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.close_member_wallet_add_bank:
                exitDialog();
                break;
            case R.id.member_wallet_add_bank_confirm:
                String num;
                // An empty field ends the click with nothing sent. num is assigned only once, so
                // the anonymous password listener can capture it.
                if (TextUtils.isEmpty(num = editText.getText().toString())) {
                    return;
                }
                // Locks the field so the number cannot change while the password prompt and
                // request run. httpListener unlocks it on a network error or when statusCode is
                // not 1.
                editText.setEnabled(false);
                PayPasswordUtil.getInstance().payPassword(MemberWalletAddBankCardActivity.this, new PayPasswordView.OnPasswordCompleteListener() {
                    @Override
                    public void onComplete(String password) {
                        addBank(realName,num,password);
                    }
                });

                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * From six characters on, the whole text goes to BankCardUtils for a bank name and the confirm
     * button gets the blue background. Deleting back to five characters clears the label and
     * restores the transparent background. The background is only visual, because onClick checks
     * for non-empty input and not for length.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String key = s.toString();
        if (key.length() >= 6) {
            careType.setText(BankCardUtils.getInstance().getBankName(key));
            button.setBackground(getResources().getDrawable(R.drawable.blue_boder));
        } else {
            careType.setText("");
            button.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
        }
    }

    /**
     * Success needs both code 200 at the top level and statusCode 1 inside result. Any other
     * statusCode shows result's data string as the message. A non-200 code or bad JSON does
     * nothing, so the field stays locked.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if(jsonObject.getInt("code") == 200){
                    JSONObject json = jsonObject.getJSONObject("result");
                    if(json.getInt("statusCode") == 1){
                        Intent intent = new Intent();
                        // The empty intent only carries RESULT_OK; the card list page refetches
                        // when it gets RESULT_OK for request 1000.
                        setResult(RESULT_OK,intent);
                        finish();
                    }else {
                        editText.setEnabled(true);
                        ToastUtil.toastShortMessage(json.getString("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            editText.setEnabled(true);
            ToastUtil.toastShortMessage(msg);
        }
    };

    /**
     * The reply arrives later in httpListener, not as a return value.
     */
    private void addBank(String name, String bank,String pay) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/add/bank";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("payPassword",pay);
        httpParam.param.add("realName", name);
        httpParam.param.add("bankNo", bank);
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitDialog() {
        ErrorDialog.getInstance().showError(MemberWalletAddBankCardActivity.this, "还有一步就绑定成功了，确定放弃？",
                "继续绑定", new ErrorDialog.ErrorDialogConfirmListener() {
                    @Override
                    public void onConfirm(boolean confirm) {
                        // Only a false result closes the page; true keeps the user binding.
                        if(!confirm){
                            MemberWalletAddBankCardActivity.this.finish();
                        }
                    }
                });
    }



    /**
     * Clickable text span that shows a short toast when tapped and draws in the theme colour
     * without an underline.
     */
    class Spaen extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            ToastUtil.toastShortMessage("不要点我...");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(MemberWalletAddBankCardActivity.this.getResources().getColor(R.color.theme));
            ds.setUnderlineText(false);
        }
    }

}
