/*
 * Shows the signed-in member's account summary and opens the related detail screens. onCreate
 * binds the views, builds the two entries of the more menu and requests the profile with the
 * stored token. The reply fills in the star, ticket, praise and on-sale ticket figures and keeps
 * totalPraiseNum and totalShipNum for the praise screen. Taps are routed through one onClick
 * switch. The menu's item listener closes the popup and opens the authentication screen whichever
 * entry is picked. Returning from the ticket screen with result code 2000 reloads the profile.
 */
package com.elnero.cloud.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.authentication.AuthenticationActivity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.popwindow.CustomPopWindow;
import com.elnero.commonality.popwindow.adapter.PopWindowAdapter;
import com.elnero.commonality.popwindow.bean.PopWindowBean;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.MyGridView;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = AccountActivity.class.getName();
    private LinearLayout close,more;
    private RelativeLayout walletBackground,ticketBackground,praiseBackground;
    private TextView starText,ticketText,praiseText,ticketSellNum,ticketSellTotal;
    private ImageView ic_more;

    //弹出窗口
    private CustomPopWindow mCustomPopWindow;
    /**
     * Built once in initPopWindow and reused by each new adapter when the popup is opened.
     */
    private List<PopWindowBean> popList;
    private PopWindowAdapter popWindowAdapter;

    /**
     * Kept as the raw string from the reply, which may be the text null; MemberPraiseActivity
     * checks for that.
     */
    private String totalPraiseNum;
    /**
     * Total from the last profile reply; 0 until a reply arrives.
     */
    private int totalShipNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_account);

        initView();
        initPopWindow();
        loaderInfo();
    }

    /**
     * Only the close, more and three background views take clicks; ic_more is also the anchor the
     * popup drops below.
     */
    private void initView(){
        close = findViewById(R.id.close_member_account);
        more  = findViewById(R.id.member_account_more);
        ic_more = findViewById(R.id.member_account_more_ic);
        walletBackground = findViewById(R.id.member_account_wallet_background);
        ticketBackground =findViewById(R.id.member_account_ticket_background);
        praiseBackground = findViewById(R.id.member_account_praise_background);
        starText = findViewById(R.id.member_account_star_text);
        ticketText =findViewById(R.id.member_account_ticket_text);
        praiseText = findViewById(R.id.member_account_praise_text);
        ticketSellNum = findViewById(R.id.member_account_ticket_sell_num);
        ticketSellTotal = findViewById(R.id.member_account_ticket_sell_total);

        close.setOnClickListener(this);
        more.setOnClickListener(this);
        walletBackground.setOnClickListener(this);
        ticketBackground.setOnClickListener(this);
        praiseBackground.setOnClickListener(this);
    }

    /**
     * 弹框
     */
    private void initPopWindow() {

        // Two entries with ids 1 and 2, with titles from string resources; the order here is the
        // order shown.
        popList = new ArrayList<>();

        PopWindowBean popWindowBean =null;
        popWindowBean = new PopWindowBean();
        popWindowBean.setId(1);
        popWindowBean.setUrl(0);
        popWindowBean.setTitle(getString(R.string.member_account_window_auth));
        popList.add(popWindowBean);

        popWindowBean = new PopWindowBean();
        popWindowBean.setId(2);
        popWindowBean.setUrl(0);
        popWindowBean.setTitle(getString(R.string.member_account_window_pay));
        popList.add(popWindowBean);
    }

    /*
      加载个人信息
     */
    private void loaderInfo() {
        String token = MemberProfileUtil.getInstance().getToken();
        // The reply is parsed on the listener; onError is empty, so a network failure leaves every
        // view unchanged.
        LoaderUserProfile.getInstance().profile(token, null, new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {

                    JSONObject jsonObject = new JSONObject(data);
                    // A code other than 200 or a parse error also leaves the views as they were;
                    // only a 200 reply whose statusCode is not 1 shows the server's data text as a
                    // toast.
                    if (jsonObject.getInt("code") == 200) {

                        JSONObject json = jsonObject.getJSONObject("result");

                        if (json.getInt("statusCode") == 1) {

                            JSONObject object = json.getJSONObject("data");


                            starText.setText(object.getInt("star")+"");
                            ticketText.setText(object.getInt("shipNumber")+"");
                            // A JSON null reads back as the text null, so 0 is shown instead,
                            // while the raw value is still stored below.
                            if("null".equals(object.getString("totalPraiseNum"))){
                                praiseText.setText("0");
                            }else{
                                praiseText.setText(object.getString("totalPraiseNum") + "");
                            }

                            totalPraiseNum = object.getString("totalPraiseNum");
                            // getInt throws if this key is missing or null, which jumps to the
                            // catch after the views above are already set.
                            totalShipNum = object.getInt("totalShipNum");

                            // When sellingShip is JSON null, the two sale views keep their
                            // previous text. For example, shipNum 3 and payMoney 45.5 show 3 张 and
                            // 合计:45.5元.
                            if(!"null".equals(object.getString("sellingShip"))){
                                JSONObject sellingShip = object.getJSONObject("sellingShip");
                                ticketSellNum.setText(sellingShip.getInt("shipNum")+" 张");
                                ticketSellTotal.setText("合计:"+ sellingShip.getDouble("payMoney")+"元");
                            }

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
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.close_member_account:
                finish();
                break;
            case R.id.member_account_more:
                // The popup and its adapter are rebuilt on every tap, replacing mCustomPopWindow,
                // which onReturnListener later dismisses.
                View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
                MyGridView myGridView = contentView.findViewById(R.id.pop_window_item);
                popWindowAdapter = new PopWindowAdapter(this, onReturnListener, popList, R.layout.popwindow_xq_item, new int[]{R.id.pop_window_xq_view, R.id.pop_window_xq_menu, R.id.pop_window_xq_image, R.id.pop_window_xq_title});
                myGridView.setAdapter(popWindowAdapter);
                //创建并显示popWindow
                mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                        .setView(contentView)
                        .create()
                        .showAsDropDown(ic_more,0,10);
                break;
            case R.id.member_account_praise_background:
                Intent praiseIntent = new Intent(AccountActivity.this,MemberPraiseActivity.class);
                // Values from the last profile reply; before it arrives they are null and 0.
                praiseIntent.putExtra("praise",totalPraiseNum);
                praiseIntent.putExtra("ticket",totalShipNum);
                startActivity(praiseIntent);
                break;
            case R.id.member_account_ticket_background:
                Intent ticketIntent = new Intent(AccountActivity.this,MemberTicketActivity.class);
                // Request code 1000 pairs with onActivityResult, which reloads the profile when
                // the ticket screen returns result 2000.
                startActivityForResult(ticketIntent,1000);
                break;
            case R.id.member_account_wallet_background:
                Intent walletIntent = new Intent(AccountActivity.this,MemberWalletActivity.class);
                startActivity(walletIntent);
                break;
        }
    }

    /**
     * Ignores etid and number, so every menu entry opens the same screen; it relies on
     * mCustomPopWindow having been set by the latest tap on more.
     */
    private OnReturnListener onReturnListener= new OnReturnListener() {
        @Override
        public void onPostDate(int etid, int number) {
            mCustomPopWindow.dissmiss();
            //设置Intent跳转页面
            Intent intent  = new Intent(AccountActivity.this,
                    AuthenticationActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode ==1000 && resultCode == 2000){
            loaderInfo();
        }
    }
}
