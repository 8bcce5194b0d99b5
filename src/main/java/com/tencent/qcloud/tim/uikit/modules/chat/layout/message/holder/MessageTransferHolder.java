/*
 * Renders a money-transfer chat bubble and keeps its received state in the IM message's custom int
 * and custom string. The custom int drives the bubble background: 0 means not yet received, and
 * any other value gives the settled look. On bind it parses the transfer JSON from the element
 * ext. While the state is 0 it asks the server for the current state, writes the result back into
 * the message, and repaints only if the holder still shows that message. Taps open a detail
 * screen, or, for an unreceived incoming transfer, a receive screen whose static callback marks
 * the message received.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.commonality.Vo;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.transfer.TransferDetailActivity;
import com.elnero.commonality.transfer.TransferReceiveActivity;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageTransferHolder extends MessageContentHolder implements ICustomMessageViewGroup {

    private TextView moneyText , msgText;
    private LinearLayout background;
    /**
     * Raw ext JSON of the bound message, passed unparsed to the detail and receive screens.
     */
    private String jsonString;
    /**
     * Message currently bound. Async replies compare against it so that a reused holder does not
     * repaint for another message.
     */
    private MessageInfo boundMsg;
    /**
     * Formats millisecond times as year.month.day hour:minute for the custom string.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    private String TAG = MessageCustomHolder.class.getName();

    public MessageTransferHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_transfer;
    }

    @Override
    public void initVariableViews() {
        moneyText = rootView.findViewById(R.id.message_adapter_content_transfer_money);
        msgText = rootView.findViewById(R.id.message_adapter_content_transfer_msg);
        background = rootView.findViewById(R.id.message_adapter_content_transfer_background);
    }

    @Override
    public void layoutViews(MessageInfo msg, int position) {
        super.layoutViews(msg, position);
    }

    @Override
    public void layoutVariableViews(final MessageInfo msg, int position) {

        // Set before the request starts so the reply's identity check sees the latest bind.
        boundMsg = msg;
        msgContentFrame.setBackground(null);

        // Paints from the cached state first; a server reply may repaint later.
        initUI(msg.getTIMMessage().getCustomInt());

        String transferId = null;

        if(msg.getTIMMessage().getElementCount() > 0) {
            TIMCustomElem elem = (TIMCustomElem) msg.getTIMMessage().getElement(0);
            jsonString = new String(elem.getExt());

            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // transferId stays null if the message has no element or the JSON lacks the key,
                // and that null is what the state query then sends.
                transferId = jsonObject.getString("transferId");
                double money = jsonObject.getDouble("money");
                // Money is shown as a double's default text plus the yuan unit, e.g. 5.0 shows as
                // "5.0元".
                moneyText.setText(money+"元");
                msgText.setText(jsonObject.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only unsettled transfers are checked; once the custom int is 1 or 2, later binds make no
        // request.
        if(msg.getTIMMessage().getCustomInt() == 0){
            //进行查询，是否已接收
            AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
            HttpParam httpParam = new HttpParam();
            httpParam.url = "http://203.0.113.10:9501/api/transfer/state";
            httpParam.param.add("id",transferId);
            httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
            httpParam.httpListener = new HttpListener() {
                @Override
                public void onPostData(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int code = jsonObject.getInt("code");
                        if(code == 200){
                            JSONObject result = jsonObject.getJSONObject("result");
                            int statusCode = result.getInt("statusCode");
                            if(statusCode == 1){
                                JSONObject stateData = result.getJSONObject("data");
                                int state = stateData.getInt("state");
                                switch (state){
                                    case 1:
                                        //未接收
                                        break;
                                    case 2:
                                        //已接受
                                        String rTime = simpleDateFormat.format(stateData.getLong("created_at")*1000);

                                        msg.getTIMMessage().setCustomStr(rTime);
                                        // Server state 2 maps to custom int 1, with the server
                                        // time as the receive time.
                                        msg.getTIMMessage().setCustomInt(1);

                                        break;
                                    case 3:
                                        String cTime = simpleDateFormat.format(stateData.getLong("created_at")*1000);

                                        msg.getTIMMessage().setCustomStr(cTime);

                                        // Server state 3 maps to custom int 2, which also counts
                                        // as settled for the background and for the query check.
                                        msg.getTIMMessage().setCustomInt(2);

                                        break;
                                }
                                // msg is the message captured at bind; if the holder has since
                                // been rebound, boundMsg differs and the view is left alone.
                                if (boundMsg == msg) {
                                    initUI(msg.getTIMMessage().getCustomInt());
                                }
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
            asyncHttpConnect.execute(httpParam);
        }

        msgContentFrame.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // Own messages always open the detail screen with type 1 and the current state and
                // time.
                if(msg.isSelf()){
                    //点击自己发的消息
                    Intent intent = new Intent(Vo.getAppContext(), TransferDetailActivity.class);
                    intent.putExtra("receive", msg.getTIMMessage().getCustomInt());
                    intent.putExtra("time", msg.getTIMMessage().getCustomStr());
                    intent.putExtra("json", jsonString);
                    intent.putExtra("type", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Vo.getAppContext().startActivity(intent);
                }else{
                    //点击别人发的消息
                    if(msg.getTIMMessage().getCustomInt() == 0){
                        //未接收
                        final TIMUserProfile timUserProfile = TIMFriendshipManager.getInstance().queryUserProfile(msg.getFromUser());
                        Intent intent = new Intent(Vo.getAppContext(), TransferReceiveActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("json", jsonString);
                        // Falls back to the sender id when the profile has no nickname.
                        intent.putExtra("userName",timUserProfile.getNickName() == null ? msg.getFromUser() : timUserProfile.getNickName());
                        // The callback is stored in a static field of the receive screen, so each
                        // new assignment replaces the previous one. When called, it records the
                        // current time as the receive time, sets state 1, repaints and opens the
                        // detail screen with type 0.
                        TransferReceiveActivity.receiveCall = new TransferReceiveActivity.OnTransferReceiveCall() {
                            @Override
                            public void call() {
                                String time = simpleDateFormat.format(new Date().getTime());
                                msg.getTIMMessage().setCustomInt(1);
                                msg.getTIMMessage().setCustomStr(time);

                                initUI(msg.getTIMMessage().getCustomInt());

                                Intent intent = new Intent(Vo.getAppContext(), TransferDetailActivity.class);
                                intent.putExtra("receive", msg.getTIMMessage().getCustomInt());
                                intent.putExtra("time", msg.getTIMMessage().getCustomStr());
                                intent.putExtra("json", jsonString);
                                intent.putExtra("type", 0);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Vo.getAppContext().startActivity(intent);
                            }
                        };
                        Vo.getAppContext().startActivity(intent);
                    }else{
                        //已接收
                        Intent intent = new Intent(Vo.getAppContext(), TransferDetailActivity.class);
                        intent.putExtra("receive", msg.getTIMMessage().getCustomInt());
                        intent.putExtra("time", msg.getTIMMessage().getCustomStr());
                        intent.putExtra("type", 0);
                        intent.putExtra("json", jsonString);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Vo.getAppContext().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Any non-zero state, including 2, uses the settled background.
     */
    private void initUI(int receive) {
        if(receive == 0){
            //设置背景色
            background.setBackground(Vo.getAppContext().getResources().getDrawable(R.drawable.message_adapter_content_transfer_top_bg));
        }else{
            background.setBackground(Vo.getAppContext().getResources().getDrawable(R.drawable.message_adapter_content_transfer_top_un_bg));
        }
    }

    /**
     * Empties the row and rebuilds it with the time label at index 0 and the given view, if any,
     * at index 1.
     */
    @Override
    public void addMessageItemView(View view) {
        ((RelativeLayout) rootView).removeAllViews();
        ((RelativeLayout) rootView).addView(chatTimeText, 0);
        if (view != null)
            ((RelativeLayout) rootView).addView(view, 1);
    }

    /**
     * Replaces the bubble body only when a view is given; null keeps the current one.
     */
    @Override
    public void addMessageContentView(View view) {
        if (view != null) {
            msgContentFrame.removeAllViews();
            msgContentFrame.addView(view);
        }
    }

}
