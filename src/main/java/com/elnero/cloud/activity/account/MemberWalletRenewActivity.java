/*
 * Collects a recharge amount and a payment channel, asks the server to create a recharge order,
 * then hands the returned payment data to the Alipay or WeChat SDK. A click stores the amount and
 * channel in the money and pay_type fields and calls resharge, whose response reaches
 * httpListener, where pay_type decides how payData is read. Alipay pays on a worker thread and
 * posts its raw result string to mHandler. mHandler parses a status and an order number from it
 * and calls showResult. showResult shows a result dialog and, when an order number was found,
 * queries that order on the server through zfbHttpListener, which sets refresh flags on success.
 */
package com.elnero.cloud.activity.account;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.PayTask;
import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.fragment.FourFragment;
import com.elnero.commonality.Vo;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.view.CustomMoneyView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值中心
 */
public class MemberWalletRenewActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout close;
    private CustomMoneyView editText;
    private LinearLayout wxBackground;
    private LinearLayout zfbBackground;
    private double money;
    /**
     * Channel of the latest request: 1 for WeChat, 2 for Alipay. httpListener reads this field to
     * choose how payData is parsed, so it must hold the channel of the response being handled when
     * that response arrives.
     */
    private int pay_type;

    private String TAG = MemberWalletRenewActivity.class.getName();
    //支付宝标志
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_wallet_renew);
        initView();
    }

    private void initView() {
        close = findViewById(R.id.close_member_wallet_renew);
        editText = findViewById(R.id.member_wallet_renew_input);
        wxBackground = findViewById(R.id.member_wallet_renew_wx);
        zfbBackground = findViewById(R.id.member_wallet_renew_zfb);
        close.setOnClickListener(this);
        wxBackground.setOnClickListener(this);
        zfbBackground.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_member_wallet_renew:
                finish();
                break;
            case R.id.member_wallet_renew_wx:
                // The WeChat client is checked through ShareSDK before any amount is read. Without
                // the client the method returns and no request is sent.
                Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
                boolean isInstall = weChat.isClientValid();
                if (!isInstall) {
                    ToastUtil.toastShortMessage("未安装微信客户端");
                    return;
                }
                money = editText.getMoney();
                // Only exactly zero is rejected here. The Alipay branch below also rejects any
                // amount under 0.01, negative amounts included.
                if (money == 0) {
                    ToastUtil.toastShortMessage("请输入金额");
                    return;
                }
                // pay_type must be set before resharge, which sends it as payType and snapshots it
                // for the response.
                pay_type = 1;
                resharge(money);
                break;
            case R.id.member_wallet_renew_zfb:
                money = editText.getMoney();
                if (money == 0 || money < 0.01) {
                    ToastUtil.toastShortMessage("请输入金额");
                    return;
                }
                pay_type = 2;
                resharge(money);
                break;
        }
    }

    /**
     * Posts the token, amount and channel to the recharge endpoint on an AsyncHttpConnect. The
     * reply comes back through a wrapper listener that forwards it to httpListener.
     */
    private void resharge(double money) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/account/recharge";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("money", money);
        httpParam.param.add("payType", pay_type);
        // The channel is copied into a final local because pay_type is a shared field. If the
        // other channel is tapped before this reply arrives, restoring the copy in onPostData
        // makes httpListener parse the reply with the channel it was requested for.
        final int payType = pay_type;
        httpParam.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                pay_type = payType;
                httpListener.onPostData(data);
            }

            @Override
            public void onError(String msg) {
                httpListener.onError(msg);
            }
        };
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * Handles the recharge reply. Only code 200 with statusCode 1 leads to payment. A statusCode
     * other than 1 shows result.data as the message, and any other code is ignored without a
     * message. A missing key or a malformed body throws JSONException, which shows the failure
     * toast.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    if (object.getInt("statusCode") == 1) {
                        JSONObject json = object.getJSONObject("data").getJSONObject("payData");
                        // Channel 2 expects payData.orderInfo as the Alipay order string. Every
                        // other value takes the WeChat branch, which reads the signed request
                        // fields instead.
                        if (pay_type == 2) {
                            final String orderInfo = json.getString("orderInfo");
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask payTask = new PayTask(MemberWalletRenewActivity.this);
                                    String result = payTask.pay(orderInfo, true);
                                    // pay blocks until the Alipay flow returns its result string.
                                    // The Message carries that string to mHandler, which handles
                                    // it on the main thread where the result dialog can be shown.
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            Vo.setPayResult(json.getString("TradeNo"));
                            // Each PayReq field is copied verbatim from payData. sendReq only
                            // hands the request to the WeChat app, and no WeChat result is handled
                            // in this class.
                            IWXAPI api = WXAPIFactory.createWXAPI(MemberWalletRenewActivity.this, json.getString("appid"),
                                    false);
                            PayReq request = new PayReq();
                            request.appId = json.getString("appid");
                            request.partnerId = json.getString("partnerid");
                            request.prepayId = json.getString("prepayid");
                            request.packageValue = json.getString("package");
                            request.nonceStr = json.getString("noncestr");
                            request.timeStamp = json.getString("timestamp");
                            request.sign = json.getString("sign");
                            api.sendReq(request);
                        }

                    } else {
                        ToastUtil.toastLongMessage(object.getString("data"));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toastLongMessage("支付失败");
            }
        }

        @Override
        public void onError(String msg) {
            ToastUtil.toastLongMessage("支付失败");
        }
    };

    /**
     * The Handler is created during field initialisation on the main thread, so SDK_PAY_FLAG
     * messages posted from the pay thread are handled there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    String resultStatus = null;
                    String result = null;
                    String result_out_trade_no = null;
                    String payResult = msg.obj.toString();
                    // The result string is split into segments on ';' and each segment on '='. A
                    // token equal to result or resultStatus takes the token after it. Because of
                    // the '=' split, a value that itself contains '=' is cut off at its first '='.
                    String[] res = payResult.split(";");
                    for (int i = 0; i < res.length; i++) {
                        String[] temp = res[i].split("=");
                        for (int j = 0; j < temp.length; j++) {
                            if ("result".equals(temp[j])) {
                                result = temp[j + 1].replace("{}", "");
                            }else if ("resultStatus".equals(temp[j])) {
                                resultStatus = temp[j + 1];
                            }
                        }
                    }
                    if (result != null) {
                        // The suffix is appended to the cut result text, and then the first and
                        // last characters are dropped before parsing it as JSON. Only out_trade_no
                        // inside alipay_trade_app_pay_response is used. A parse failure leaves the
                        // order number null, which skips the server query.
                        result = result + ",sign_type=RSA2\"}}";
                        result = result.substring(1, result.length() - 1);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject json = jsonObject.getJSONObject("alipay_trade_app_pay_response");
                            result_out_trade_no = json.getString("out_trade_no");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (resultStatus != null) {
                        // The first and last characters are stripped, so a status such as {9000}
                        // becomes 9000 for the comparison in showResult.
                        resultStatus = resultStatus.substring(1, resultStatus.length() - 1);
                    }

                    showResult(resultStatus, result_out_trade_no);

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Shows a full-screen result dialog. Status 9000 counts as success and marks the profile for
     * update, 6001 counts as cancelled, and anything else, null included, counts as failure.
     */
    private void showResult(String result_status, String out_trade_no) {
        final AlertDialog alertDialog  = new AlertDialog.Builder(this, R.style.commonalityDialog_white).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        // The custom layout is installed after show(), because AlertDialog builds its own content
        // when first shown and would replace an earlier setContentView.
        alertDialog.setContentView(R.layout.pay_result);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        LinearLayout close = alertDialog.findViewById(R.id.wx_pay_result_close);
        ImageView imageView = alertDialog.findViewById(R.id.wx_pay_result_image);
        TextView textView = alertDialog.findViewById(R.id.wx_pay_result_content);
        if (TextUtils.equals(result_status, "9000")) {
            MemberProfileUtil.getInstance().setUpdate(true);
            imageView.setImageResource(R.drawable.transfer_receipt_success);
            textView.setText("支付成功");
        } else if (TextUtils.equals(result_status, "6001")) {
            imageView.setImageResource(R.drawable.transfer_receipt_error);
            textView.setText("支付已取消");
        } else {
            imageView.setImageResource(R.drawable.transfer_receipt_error);
            textView.setText("支付失败");
        }
        // The order is queried whenever an order number was parsed, whatever the status was.
        if (out_trade_no != null) {
            queryZfbOrder(out_trade_no);
        }
        close.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Posts the Alipay order number with the token to the query endpoint. zfbHttpListener handles
     * the reply.
     */
    private void queryZfbOrder(String out_trade_no) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/query/alipay/order";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("orderNo", out_trade_no);
        httpParam.httpListener = zfbHttpListener;
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * Only code 1 with statusCode 1 sets the profile update flag and FourFragment's refresh flag.
     * This reply is checked against code 1, while the recharge reply is checked against 200. Other
     * replies, parse errors and network errors change nothing.
     */
    private HttpListener zfbHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 1) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        MemberProfileUtil.getInstance().setUpdate(true);
                        FourFragment.FOUR_FRAGMENT_REFRESH = true;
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

}
