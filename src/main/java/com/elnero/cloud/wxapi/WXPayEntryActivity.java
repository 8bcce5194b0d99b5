/*
 * Result screen for a payment that shows a success or failure image and message and asks the
 * server for the order's status. There are two entry paths. If the activity is launched with
 * "state" and "out_trade_no" extras, the state sets the display and the zfb order endpoint is
 * queried. If the WeChat SDK delivers a pay response through handleIntent, onResp sets the display
 * and, on success, queries the wechat order endpoint with the order number held in Vo. Success on
 * either path sets the MemberProfileUtil update flag.
 */
package com.elnero.cloud.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.fragment.FourFragment;
import com.elnero.commonality.Vo;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, View.OnClickListener {
    private IWXAPI api;

    private TextView content;

    private ImageView imageView;

    private LinearLayout close;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        // Views are bound before handleIntent below, because the SDK callback onResp writes to
        // imageView and content.
        initView();

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent passes the intent to this handler; a WeChat pay result arrives in onResp.
        api.handleIntent(getIntent(), this);

        String state = getIntent().getStringExtra("state");
        String out_trade_no = getIntent().getStringExtra("out_trade_no");
        // Without a state extra the display keeps the layout's defaults. "9000" is the only
        // success value. "6001" and every other non-empty value show the error image and differ
        // only in the text.
        if(!TextUtils.isEmpty(state)) {
            if(TextUtils.equals(state, "9000")) {
                MemberProfileUtil.getInstance().setUpdate(true);
                imageView.setImageResource(R.drawable.transfer_receipt_success);
                content.setText("支付成功");
            }else if(TextUtils.equals(state, "6001")) {
                imageView.setImageResource(R.drawable.transfer_receipt_error);
                content.setText("支付已取消");
            }else {
                imageView.setImageResource(R.drawable.transfer_receipt_error);
                content.setText("支付失败");
            }
        }

        if(!TextUtils.isEmpty(out_trade_no)) {
            queryZfbOrder(out_trade_no);
        }
    }

    private void initView() {
        content = (TextView)findViewById(R.id.wx_pay_result_content);
        imageView = (ImageView)findViewById(R.id.wx_pay_result_image);
        close = (LinearLayout)findViewById(R.id.wx_pay_result_close);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.wx_pay_result_close:
                finish();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent. The state and order extras
        // are read only in onCreate, so a new intent changes the screen only through onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are handled, and error codes other than the three below leave the
        // screen unchanged.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode){
                case BaseResp.ErrCode.ERR_OK:
                    MemberProfileUtil.getInstance().setUpdate(true);
                    imageView.setImageResource(R.drawable.transfer_receipt_success);
                    content.setText("支付完成");
                    // The success display is set before the server check. With no stored pay
                    // result, no query is sent and the screen stays on success.
                    if(Vo.getPayResult() == null) {
                        return;
                    }
                    queryOrder(Vo.getPayResult());
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    imageView.setImageResource(R.drawable.transfer_receipt_error);
                    content.setText("支付失败");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    imageView.setImageResource(R.drawable.transfer_receipt_error);
                    content.setText("支付已取消");
                    break;
            }
        }
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if(jsonObject.getInt("code") == 1) {
                    // statusCode 1 confirms the order and also raises FourFragment's static
                    // refresh flag. Any other status replaces the success display with the failure
                    // image and text. A code other than 1 changes nothing, and a missing field
                    // ends in the JSONException catch.
                    if(jsonObject.getJSONObject("result").getInt("statusCode") == 1) {
                        MemberProfileUtil.getInstance().setUpdate(true);
                        FourFragment.FOUR_FRAGMENT_REFRESH = true;
                    }else {
                        imageView.setImageResource(R.drawable.transfer_receipt_error);
                        content.setText("支付失败");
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

    private HttpListener zfbHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Unlike httpListener, this one only sets the update flag and never changes the
                // screen, which was already set from the state extra.
                if(jsonObject.getInt("code") == 1) {
                    if(jsonObject.getJSONObject("result").getInt("statusCode") == 1) {
                        MemberProfileUtil.getInstance().setUpdate(true);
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
     * Posts the session token and order number, and httpListener handles the reply. Each call
     * creates a new AsyncHttpConnect.
     */
    private void queryOrder(String out_trade_no) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/query/wechat/order";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("orderNo", out_trade_no);
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }


    private void queryZfbOrder(String out_trade_no) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/query/alipay/order";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("orderNo", out_trade_no);
        httpParam.httpListener = zfbHttpListener;
        asyncHttpConnect.execute(httpParam);
    }
}
