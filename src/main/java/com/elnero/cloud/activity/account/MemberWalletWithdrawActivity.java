/*
 * Lets the member choose which bank card a withdrawal goes to. onCreate binds the views and starts
 * an asynchronous request for the member's cards. The response listener parses the reply into the
 * shared list, shows the first card and sets the addCard flag. That flag decides whether tapping
 * the card row opens a bottom picker dialog or only shows a toast. The picker's adapter reads the
 * same list the listener filled, so its rows and positions match the cards received.
 */
package com.elnero.cloud.activity.account;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.account.adapter.MemberWalletWithdrawAdapter;
import com.elnero.cloud.activity.account.bean.BankCardBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.google.gson.Gson;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberWalletWithdrawActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout close, cardBackground;

    private TextView cardTextView;

    /**
     * True after a reply with an empty card array, a statusCode other than 1, a parse failure or a
     * request error; while true, tapping the card row only shows a toast instead of opening the
     * picker.
     */
    private boolean addCard;

    /**
     * Appended to by the response listener and read by bankDialog, whose adapter rows and
     * item-click positions both index into it.
     */
    private List<BankCardBean> list = new ArrayList<>();
    /**
     * Handles the bank-card reply, shaped as an object with code and result, where result holds
     * statusCode and a data array. A code other than 200 leaves addCard and the card text as they
     * were.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            Log.e(MemberWalletWithdrawActivity.class.getSimpleName(),"onPostData");
            try {
                JSONObject object = new JSONObject(data);
                int code = object.getInt("code");
                if (code == 200){
                    JSONObject object1 = object.getJSONObject("result");
                    int statusCode = object1.getInt("statusCode");

                    if (statusCode == 1){
                        JSONArray data1 = object1.getJSONArray("data");
                        if (data1.length() != 0) {

                            for (int i = 0; i < data1.length(); i++) {
                                JSONObject object2 = data1.getJSONObject(i);
                                // Each array element is turned back into JSON text and mapped by
                                // Gson onto BankCardBean; null results are skipped rather than
                                // added.
                                BankCardBean bankCardBean = new Gson().fromJson(object2.toString(), BankCardBean.class);
                                if (bankCardBean != null) {

                                    list.add(bankCardBean);

                                }
                            }
                            addCard = false;
                            if (list.size() != 0) {
                                BankCardBean bankCardBean = list.get(0);
                                // Shows the first card as bank name plus the last four characters
                                // of its number, e.g. a number ending in 6789 displays as
                                // Name(6789).
                                cardTextView.setText(bankCardBean.getBankName() + "(" + bankCardBean.getBankNo().substring(bankCardBean.getBankNo().length() - 4) + ")");
                            }

                        }else {
                                // A successful reply with no cards shows the no-card text, and the
                                // flag keeps the picker closed.
                                addCard = true;
                                cardTextView.setText("未添加银行卡");
                            }
                        }else {
                            addCard = true;
                        }

                }
            } catch (JSONException e) {
                // Malformed JSON or a missing key is treated like having no card, so the picker
                // cannot open on a partial list.
                addCard = true;
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            // A failed request also blocks the picker; the card text keeps its layout default.
            addCard = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_wallet_withdraw);
        // Views must be bound before the request starts, because the listener writes into
        // cardTextView when the reply arrives.
        initView();
        loadBankCard();
    }

    private void initView() {
        close = (LinearLayout) findViewById(R.id.close_member_wallet_withdraw);
        cardBackground = (LinearLayout) findViewById(R.id.member_wallet_withdraw_card);
        cardTextView = (TextView) findViewById(R.id.member_wallet_withdraw_card_tv);

        close.setOnClickListener(this);
        cardBackground.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_member_wallet_withdraw:
                finish();
                break;
            case R.id.member_wallet_withdraw_card:
                if (addCard){
                    ToastUtil.shortToast("未添加银行卡！");
                }else {
                    bankDialog();
                }

                break;
        }
    }

    private void bankDialog() {
        // The custom layout and window settings are applied after show(), so they replace the
        // dialog's default content. The window then spans the full width, sits at the bottom and
        // uses the slide animation style.
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.member_wallet_withdraw_dialog);
        Window window = alertDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnimation);
        ListView listView = (ListView) alertDialog.findViewById(R.id.member_wallet_withdraw_item);
        MemberWalletWithdrawAdapter adapter = new MemberWalletWithdrawAdapter(MemberWalletWithdrawActivity.this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alertDialog.dismiss();
                // position indexes the same list the adapter was built from, so the tapped card is
                // shown in the same name(last four) form as the default.
                BankCardBean bankCardBean = list.get(position);
                cardTextView.setText(bankCardBean.getBankName() + "(" + bankCardBean.getBankNo().substring(bankCardBean.getBankNo().length() - 4) + ")");
            }
        });


    }

    private void loadBankCard(){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        // The session token is sent as a request parameter, and the reply goes to httpListener
        // above.
        param.url = "http://203.0.113.10:9501/api/user/bankcards";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.httpListener = httpListener;
        asyncHttpConnect.execute(param);
    }
}
