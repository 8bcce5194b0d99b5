/*
 * A detail screen for one transfer. It picks its icon, status text, time and balance note from two
 * intent integers: "receive" for the state and "type" for the viewer's role, where 1 means the
 * sender. The amount is read from the "money" field of the "json" extra. The balance line always
 * opens the wallet route when clicked, whatever text it shows.
 */
package com.elnero.commonality.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnero.commonality.R;
import com.elnero.commonality.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferDetailActivity extends BaseActivity implements View.OnClickListener {


    private String TAG=TransferDetailActivity.class.getName();
    private LinearLayout close;
    private ImageView icon;
    private TextView statusText;
    private TextView moneyText;
    private TextView balanceText;
    private TextView timeText;
    private LinearLayout bottom;
    private LinearLayout background;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_detail_activity);
        initView();
        Intent intent=getIntent();
        // 0 means not yet received, 1 means received and 2 means expired and refunded; a missing
        // extra counts as 0.
        int outIn=intent.getIntExtra("receive",0);
        int role=intent.getIntExtra("type",0);
        String time=intent.getStringExtra("time");
        String data=intent.getStringExtra("json");

        // A value outside 0 to 2 matches no case, so the icon, status, time and balance views keep
        // their layout defaults.
        switch (outIn){
            case 0:
                // The pending state hides the icon and background and sets no time, since no
                // receipt or refund has happened yet.
                icon.setVisibility(View.GONE);
                statusText.setText("暂未收款");
                statusText.setTextColor(getResources().getColor(R.color.blue));
                background.setVisibility(View.GONE);
                if (role==1){//转账人
                    // Only the sender sees the bottom section. For a receiver it keeps its layout
                    // visibility.
                    bottom.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                icon.setImageResource(R.drawable.transfer_receipt_success);
                statusText.setText("收款成功");
                // The time extra is shown as given; a missing extra appears as "null" after the
                // label.
                timeText.setText("收款时间:"+time);
                if (role==1){//转账人
                    balanceText.setText("已存入对方零钱");
                }else{//收钱
                    balanceText.setText("查看零钱");
                }
                break;
            case 2:
                icon.setImageResource(R.drawable.transfer_receipt_error);
                statusText.setText("超时未领取");
                // The same time extra is labelled as a refund time here, and the role picks whose
                // balance the note says was refunded.
                timeText.setText("退款时间:"+time);
                if (role==1){//转账人
                    balanceText.setText("已退款至零钱");
                }else{//收钱
                    balanceText.setText("已退款至对方账户");
                }


                break;
        }
        try {
            // Example: a json extra of {"money":12.5} shows "12.5元". A missing or non-numeric
            // money field throws JSONException, which is caught, so the amount view keeps its
            // default text.
            JSONObject jsonObject=new JSONObject(data);
            double money=jsonObject.getDouble("money");
            moneyText.setText(money+"元");
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void initView() {
        close=findViewById(R.id.close_transfer_account_detail);
        icon=findViewById(R.id.transfer_account_detail_icon);
        statusText=findViewById(R.id.transfer_account_detail_status);
        moneyText=findViewById(R.id.transfer_account_detail_money);
        balanceText=findViewById(R.id.transfer_account_detail_balance);
        timeText=findViewById(R.id.transfer_account_detail_time);
        bottom=findViewById(R.id.transfer_account_detail_bottom);
        background=findViewById(R.id.transfer_account_detail_background);
        balanceText.setOnClickListener(this);
        close.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        int id=view.getId();
        if (id==R.id.close_transfer_account_detail){
            finish();
        }else if (id==R.id.transfer_account_detail_balance){
            ARouter.getInstance().build("/app/wallet").navigation();
        }
    }
}
