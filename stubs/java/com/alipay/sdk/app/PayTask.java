// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): no Alipay here, so a payment is cancelled
// (resultStatus 6001). Test code alone may set testPaid to answer paid (9000) in Alipay's own result
// format, with out_trade_no and total_amount taken from the order string.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PayTask {
    /** For tests only: true answers the next payments as paid. */
    public static volatile boolean testPaid;
    /** Alipay's own record of the orders paid (out_trade_no), which a merchant's order query reads. */
    public static final java.util.Set<String> paidOrders = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public PayTask(Activity activity) {
    }

    /** Blocks like the real one; call it off the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        if (!testPaid) return "resultStatus={6001};memo={用户取消};result={}";
        paidOrders.add(param(orderInfo, "out_trade_no"));
        JSONObject response = new JSONObject();
        try {
            response.put("code", "10000").put("msg", "Success")
                    .put("out_trade_no", param(orderInfo, "out_trade_no"))
                    .put("total_amount", param(orderInfo, "total_amount"))
                    .put("trade_no", String.valueOf(System.currentTimeMillis()));
        } catch (JSONException ignored) {
        }
        return "resultStatus={9000};memo={};result={{\"alipay_trade_app_pay_response\":" + response
                + ",\"sign\":\"c3RhbmRpbg==\",\"sign_type\":\"RSA2\"}}";
    }

    /** A value from the order string's biz_content JSON, or a top-level parameter. */
    private static String param(String orderInfo, String key) {
        if (orderInfo == null) return "";
        for (String pair : orderInfo.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            String k = pair.substring(0, i), v = decode(pair.substring(i + 1));
            if (k.equals(key)) return v;
            if (k.equals("biz_content")) {
                try {
                    String found = new JSONObject(v).optString(key, null);
                    if (found != null) return found;
                } catch (JSONException ignored) {
                }
            }
        }
        return "";
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
