/*
 * Shows one year of red packet records, either received or sent depending on the "type" argument.
 * When the view is created, the fragment stores a callback in a static field on
 * RedPacketRecordActivity: recordListener for type 1, sendListener for any other type. When the
 * activity calls onCall with a year, the fragment sends an async HTTP request carrying the member
 * token. The matching listener parses the JSON reply into the list the adapter holds, totals the
 * amounts, sorts the list and refreshes the view. onDestroyView clears that same static slot, so
 * the activity stops calling into a destroyed view.
 */
package com.elnero.commonality.packet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.packet.adapter.RedPacketRecordAdapter;
import com.elnero.commonality.packet.bean.RedPacketRecordBean;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketRecordFragment extends Fragment {

    /**
     * Inflated layout root; it must be set before initView runs, because initView looks up its
     * children here.
     */
    private View view = null;
    private RecyclerView recyclerView;
    private TextView totalMoney;
    private TextView totalNum;

    /**
     * The adapter holds this same list by reference, so both listeners clear and refill it in
     * place. A new list and adapter are made on each onCreateView.
     */
    private List<RedPacketRecordBean> list;
    private RedPacketRecordAdapter adapter;

    // 收到的红包记录
    private HttpListener httpListener = new HttpListener() {
        // Handles the received-records reply; the response path set in getRecord delivers it here.
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                // Only code 200 is handled. Any other code leaves the list and the totals exactly
                // as they were.
                switch (jsonObject.getInt("code")) {
                    case 200:

                        // Clears before refilling so that asking for another year replaces rows
                        // instead of appending them. The immediate notify keeps the RecyclerView
                        // from holding positions beyond the now-empty list.
                        if (list.size() > 0) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }

                        // Expects result.data to be an array. A missing key throws JSONException,
                        // which is caught below after the list may already be cleared.
                        JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("data");
                        RedPacketRecordBean bean;
                        JSONObject jsonObject1;
                        for (int i = 0; i < jsonArray.length(); i++) {

                            jsonObject1 = jsonArray.getJSONObject(i);

                            bean = new RedPacketRecordBean();

                            // The sender's profile name comes from the nested sendUser object, and
                            // sendUserNick is kept separately. The row adapter shows sendUserNick
                            // unless it is empty or the text "null".
                            bean.setNick(jsonObject1.getJSONObject("sendUser").getString("name"));
                            bean.setUserId(jsonObject1.getString("sendUserId"));
                            bean.setUserInfoNick(jsonObject1.getString("sendUserNick"));
                            bean.setPacketId(jsonObject1.getInt("userId"));
                            bean.setMoney(jsonObject1.getDouble("money"));
                            bean.setDate(jsonObject1.getLong("date"));

                            list.add(bean);
                        }

                        if (list.size() != 0) {

                            // Sums the raw doubles and then formats them with "0.00". For example,
                            // 1.5 + 0.256 = 1.756 is shown as "1.76".
                            double total = 0d;
                            for (RedPacketRecordBean bean1 : list) {
                                total += bean1.getMoney();
                            }

                            totalNum.setText("累计 " + list.size() + " 个");

                            DecimalFormat decimalFormat = new DecimalFormat("0.00");
                            totalMoney.setText("共收到 " + decimalFormat.format(total) + " 元");
                            // Sorts by RedPacketRecordBean's own Comparable ordering. This runs
                            // after the totals are computed, so it only affects row order.
                            Collections.sort(list);

                        } else {
                            totalNum.setText("累计 0 个");
                            totalMoney.setText("共收到 0.0 元");
                        }

                        adapter.notifyDataSetChanged();

                        break;
                }

            } catch (JSONException e) {
                // Parse errors are only printed, and the UI keeps whatever it showed before.
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String msg) {
            // Shows the same fixed timeout toast whatever msg says.
            ToastUtil.shortToast("网络超时...");
        }
    };

    // 发出的红包记录
    private HttpListener sendHttpListener = new HttpListener() {
        // Handles the sent-records reply. The steps match the received listener, but this reply
        // uses per-recipient fields.
        @Override
        public void onPostData(String data) {

            try {
                JSONObject jsonObject = new JSONObject(data);

                switch (jsonObject.getInt("code")) {
                    case 200:

                        if (list.size() > 0) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }

                        JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("data");
                        RedPacketRecordBean bean;
                        JSONObject jsonObject1;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject1 = jsonArray.getJSONObject(i);

                            bean = new RedPacketRecordBean();

                            bean.setUserId(jsonObject1.getString("receiveUserId"));
                            // userInfo can be JSON null, which getString returns as the text
                            // "null". It is only read as an object when it is non-empty and not
                            // "null"; otherwise the nick stays unset.
                            if (!TextUtils.isEmpty(jsonObject1.getString("userInfo")) && !TextUtils.equals("null", jsonObject1.getString("userInfo"))) {
                                bean.setNick(jsonObject1.getJSONObject("userInfo").getString("name"));
                            }
                            // Here the packet id is read from "id", and the amount and time come
                            // from what the recipient received.
                            bean.setPacketId(jsonObject1.getInt("id"));
                            bean.setUserInfoNick(jsonObject1.getString("userInfoNick"));
                            bean.setMoney(jsonObject1.getDouble("receiveMoney"));
                            bean.setDate(jsonObject1.getLong("receiveDate"));

                            list.add(bean);
                        }

                        if (list.size() != 0) {

                            double total = 0d;
                            for (RedPacketRecordBean bean1 : list) {
                                total += bean1.getMoney();
                            }

                            // Unlike the received branch, these labels have no spaces around the
                            // count and before "元".
                            totalNum.setText("累计" + list.size() + "个");

                            DecimalFormat decimalFormat = new DecimalFormat("0.00");
                            totalMoney.setText("共发出 " + decimalFormat.format(total) + "元");
                            Collections.sort(list);

                            adapter.notifyDataSetChanged();

                        } else {
                            totalNum.setText("累计 0 个");
                            totalMoney.setText("共发出 0.0 元");
                        }

                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            ToastUtil.shortToast("网络超时...");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent. initView below depends on this view already existing.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.red_packet_fragment, null);

        initView();

        // getArguments() must be non-null. The type defaults to 1 (received) when the argument is
        // missing.
        int type = getArguments().getInt("type", 1);

        // The list and adapter are created before the callback is registered, so an early onCall
        // finds both ready.
        list = new ArrayList<>();
        adapter = new RedPacketRecordAdapter(getContext(), list);
        recyclerView.setAdapter(adapter);

        // Type 1 registers the received-records loader; every other value registers the
        // sent-records loader.
        if (type == 1) {
            RedPacketRecordActivity.recordListener = new RedPacketRecordActivity.onRedPacketRecordListener() {
                @Override
                public void onCall(String year) {
                    getRecord(year);
                }
            };
        } else {
            RedPacketRecordActivity.sendListener = new RedPacketRecordActivity.onRedPacketRecordListener() {
                @Override
                public void onCall(String year) {
                    getSendRecord(year);
                }
            };
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same type test as onCreateView, so it clears exactly the static slot this
        // fragment set.
        if (getArguments().getInt("type", 1) == 1) {
            RedPacketRecordActivity.recordListener = null;
        } else {
            RedPacketRecordActivity.sendListener = null;
        }
    }

    private void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.red_packet_record_item);
        totalMoney = (TextView) view.findViewById(R.id.red_packet_record_item_total_money);
        totalNum = (TextView) view.findViewById(R.id.red_packet_record_item_total_num);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Builds a received-records request for the given year with start 1 and count 100. The reply
     * goes to httpListener.
     */
    private void getRecord(String year) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();

        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.1:9501/api/user/receive/redpackets";
        // The token is read from the current member profile each time a request is made.
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("year", year);
        httpParam.param.add("start", 1);
        httpParam.param.add("count", 100);
        httpParam.httpListener = httpListener;

        asyncHttpConnect.execute(httpParam);
    }

    /**
     * Same request shape as getRecord, but sent to the sent-records path, and the reply goes to
     * sendHttpListener.
     */
    private void getSendRecord(String year) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();

        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.1:9501/api/user/sent/redpackets";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("year", year);
        httpParam.param.add("start", 1);
        httpParam.param.add("count", 100);
        httpParam.httpListener = sendHttpListener;

        asyncHttpConnect.execute(httpParam);
    }
}
