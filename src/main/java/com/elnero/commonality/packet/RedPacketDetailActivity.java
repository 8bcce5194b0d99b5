/*
 * Shows who has claimed a given red packet. onCreate fills the heading from Intent extras, puts an
 * empty list behind RedPacketDetailAdapter, and calls packetDetail, which posts the packet id and
 * sender id to the server. detailHttpListener then replaces the claimed-count line with the
 * server's figures, turns each receiver entry into a RedPacketDetailBean with Gson, and refreshes
 * the list. On a non-success statusCode it adds a header view instead. The close button finishes
 * the screen, and the record link opens RedPacketRecordActivity.
 */
package com.elnero.commonality.packet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.bar.StatusBarUtil;
import com.elnero.commonality.base.BaseActivity;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.packet.adapter.RedPacketDetailAdapter;
import com.elnero.commonality.packet.bean.RedPacketDetailBean;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.RoundedImageView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketDetailActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = RedPacketDetailActivity.class.getName();

    private LinearLayout close;

    private RoundedImageView picture;
    private TextView nickText;
    private TextView messageText;
    private TextView numText;

    private ListView listView;

    private LinearLayout recordText;
    private RedPacketDetailAdapter adapter;
    private List<RedPacketDetailBean> list;

    private View headerView;
    private View footerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_packet_detail);
        initView();
        StatusBarUtil.setRootViewFitsSystemWindows(this,true);
        StatusBarUtil.setStatusBarColor(this,R.color.red_package);

        Intent intent = getIntent();
        // Missing extras fall back to 0 for the ids and the money and to 1 for the packet count.
        int id = intent.getIntExtra("id",0);
        int usid = intent.getIntExtra("usid",0);
        double packetMoney = intent.getDoubleExtra("packetMoney", 0);
        int packNum = intent.getIntExtra("packNum", 1);
        String faceUrl = intent.getStringExtra("face");
        String message = intent.getStringExtra("message");
        String nick = intent.getStringExtra("nick");

        // A placeholder until the server answers: claimed count 0 out of packNum plus the total,
        // e.g. packNum 5 and packetMoney 10.0 give 已领取0/5，共10.0元.
        numText.setText("已领取"+0+"/"+packNum + "，"+"共" + packetMoney + "元");
        messageText.setText(message);
        nickText.setText(nick + "的红包");
        // No avatar is requested when the face extra is null or empty, which leaves the layout's
        // default image.
        if(!TextUtils.isEmpty(faceUrl)){
            GlideUtils.loaderHead(faceUrl, picture);
        }
        list = new ArrayList<>();
        // The adapter is bound to this same list object, so the listener only has to add beans to
        // it and call notifyDataSetChanged.
        adapter = new RedPacketDetailAdapter(this , list);
        listView.setAdapter(adapter);
        // Called once per activity instance, so the list is still empty when the reply's entries
        // are added.
        packetDetail(id,usid);



    }

    @Override
    public void initView() {
        close = findViewById(R.id.close_red_packet_detail);
        picture = findViewById(R.id.red_packet_detail_record_picture);
        nickText = findViewById(R.id.red_packet_detail_record_nick);
        messageText = findViewById(R.id.red_packet_detail_record_msg);
        numText = findViewById(R.id.red_packet_detail_record_num);
        listView = findViewById(R.id.red_packet_detail_record_item);
        recordText = findViewById(R.id.red_packet_detail_record);

        close.setOnClickListener(this);
        recordText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_red_packet_detail) {
            finish();
        } else if (id == R.id.red_packet_detail_record) {
            Intent intent = new Intent(this,RedPacketRecordActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Posts the token, packet id and sender id; the reply is handled by detailHttpListener when
     * the request completes.
     */
    private void packetDetail(Integer packetId , Integer usid){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/redpacket/record";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("redpacketid",packetId);
        httpParam.param.add("sendUserId", usid);

        httpParam.httpListener = detailHttpListener;
        asyncHttpConnect.execute(httpParam);
    }

    private HttpListener detailHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if(jsonObject.getInt("code") == 200 ){
                    JSONObject result = jsonObject.getJSONObject("result");
                    if(result.getInt("statusCode") == 1 ){
                        JSONObject jsonObj2 = result.getJSONObject("data");
                        JSONArray receiveUserList = jsonObj2.getJSONArray("receiveUserList");
                        // The server's figures replace the placeholder: the claimed count is the
                        // length of receiveUserList, shown over the server's num and money.
                        numText.setText("已领取"+receiveUserList.length() +
                                "/" + jsonObj2.getInt("num")
                                +"，" + "共" + jsonObj2.getDouble("money") + "元");


                        for (int i = 0 ; i < receiveUserList.length() ; i++){
                            JSONObject receive = receiveUserList.getJSONObject(i);
                            // Each receiver is deserialized on its own, and entries that map to
                            // null are skipped, so the list can hold fewer beans than the array
                            // length.
                            RedPacketDetailBean bean = new Gson().fromJson(receive.toString(), RedPacketDetailBean.class);
                            if(bean != null){
                                list.add(bean);
                            }
                        }
                        if(list.size() > 0){
                            for (RedPacketDetailBean bean : list){
                                // If the current user's id matches a receiver, the heading
                                // switches to sendUserInfoMark. The literal text "null" is
                                // rejected because org.json's getString returns that text for a
                                // JSON null value.
                                if(bean.getUserId() == MemberProfileUtil.getInstance().getUsid()){
                                    if(!TextUtils.isEmpty(jsonObj2.getString("sendUserInfoMark")) && !TextUtils.equals("null",jsonObj2.getString("sendUserInfoMark"))){
                                        nickText.setText(jsonObj2.getString("sendUserInfoMark")+"的红包");
                                    }
                                }
                            }
                            // The adapter is refreshed only when at least one bean was added.
                            adapter.notifyDataSetChanged();
                        }


                    }else{
                        // A non-success statusCode adds the inflated notice layout as a list
                        // header with the layout's own text; each call adds another header.
                        addHeaderView();
                    }
                }
            } catch (JSONException e) {
                // Parse errors are only logged, so the placeholder heading and count stay on
                // screen.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            // Network errors are only logged and leave the placeholder values in place.
            Log.e(TAG, "onError: " + msg );
        }
    };

    public void addHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.red_packet_detail_view, null);
        TextView textView = headerView.findViewById(R.id.red_packet_detail_view_tv);
        listView.addHeaderView(headerView);
    }

    public void addFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.red_packet_detail_view, null);
        TextView textView = footerView.findViewById(R.id.red_packet_detail_view_tv);
        // The footer reuses the same notice layout, but sets its text to a notice that unclaimed
        // packets are returned after 24 hours.
        textView.setText("未领取红包，将会在24小时后自动返还。");
        listView.addFooterView(footerView);
    }
}
