/*
 * Lists the member's bound bank cards and unbinds one after the pay password is entered. onCreate
 * builds the adapter over the shared list and fetches the cards, and httpListener parses them into
 * BankCardBean objects and refreshes the adapter. Tapping a row's unbind control reaches
 * returnListener, which stores the row in pos, prompts for the password and calls unBind.
 * unBindHttpListener then removes that row on success. A RESULT_OK for request 1000 triggers
 * another fetch.
 */
package com.elnero.cloud.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.account.adapter.WalletBankCardAdapter;
import com.elnero.cloud.activity.account.bean.BankCardBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.CustomToastUtil;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.PayPasswordUtil;
import com.elnero.commonality.view.MyListView;
import com.elnero.commonality.view.PayPasswordView;
import com.google.gson.Gson;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberWalletBankCardActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = MemberWalletBankCardActivity.class.getName();
    private ImageView close;
    private LinearLayout addBackground;
    private MyListView myListView;
    /**
     * One list object backs the adapter. httpListener appends to it and unBindHttpListener removes
     * from it, and each change is followed by notifyDataSetChanged.
     */
    private List<BankCardBean> list;
    private WalletBankCardAdapter adapter;
    private String name;
    private String card;
    /**
     * Row last chosen for unbinding; unBindHttpListener removes list element pos once the server
     * confirms.
     */
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_wallet_bankcard);
        initView();
        list = new ArrayList<>();
        // The adapter gets the row layout and four view ids from inside that layout as one array.
        adapter = new WalletBankCardAdapter(this, returnListener, list, R.layout.member_wallet_bank_item, new int[]{R.id.member_wallet_bank_item_icon,
                R.id.member_wallet_bank_item_name, R.id.member_wallet_bank_item_id, R.id.member_wallet_bank_item_unbind});
        myListView.setAdapter(adapter);

        name = getIntent().getStringExtra("realName");
        card = getIntent().getStringExtra("idCard");

        loadBankCard();
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.close_member_wallet_bank);
        addBackground = (LinearLayout) findViewById(R.id.member_wallet_bank_addBackground);
        myListView = (MyListView) findViewById(R.id.member_wallet_bank_item);

        close.setOnClickListener(this);
        addBackground.setOnClickListener(this);
    }

    private OnReturnListener returnListener = new OnReturnListener() {
        @Override
        public void onPostDate(final int position, int function) {
            pos = position;
            PayPasswordUtil.getInstance().untieBank(MemberWalletBankCardActivity.this, new PayPasswordView.OnPasswordCompleteListener() {
                @Override
                public void onComplete(String password) {
                    unBind(password,list.get(position).getBankNo());

                }
            });
        }
    };

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                BankCardBean bankCardBean = new Gson().fromJson(object.toString(), BankCardBean.class);
                                if (bankCardBean != null) {
                                    list.add(bankCardBean);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.toastShortMessage("获取失败！");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            ToastUtil.toastShortMessage("获取失败！");
        }
    };

    /**
     * Asks for the cards of the current token; httpListener handles the reply asynchronously.
     */
    private void loadBankCard() {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/bankcards";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }


    private HttpListener unBindHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        CustomToastUtil.getInstance().customUI(MemberWalletBankCardActivity.this,"解绑成功");
                        list.remove(pos);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.toastShortMessage(json.getString("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            ToastUtil.toastShortMessage("解绑失败！");
        }
    };

    /**
     * Sends token, pay password and card number to the unbind endpoint; unBindHttpListener handles
     * the reply.
     */
    private void unBind(String payPassword,String bankNo) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/remove/bank";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("payPassword",payPassword);
        httpParam.param.add("bankNo",bankNo);
        httpParam.httpListener = unBindHttpListener;
        asyncHttpConnect.execute(httpParam);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_member_wallet_bank:
                finish();
                break;
            // Adding a card from here only shows a coming-soon toast.
            case R.id.member_wallet_bank_addBackground:
                ToastUtil.toastShortMessage("敬请期待");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches the RESULT_OK that the add-card page sets after a successful bind.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            loadBankCard();
        }

    }
}
