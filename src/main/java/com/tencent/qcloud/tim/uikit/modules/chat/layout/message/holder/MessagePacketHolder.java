/*
 * Renders a red-packet chat message, shows its state through the bubble background, and lets the
 * user open or claim it. Each bind parses the packet fields from the JSON extension into holder
 * fields, looks up the sender profile, and uses the message's custom int as the state: 0
 * unclaimed, 1 claimed, 2 expired, as the dialog texts show. While the state is 0 it asks the
 * server for the current state and writes the answer back into the message. A tap opens the detail
 * screen for one's own packet, or a dialog for others' packets whose button sends a claim request
 * handled by robHttpListener. The holder is reused across messages, so each async reply checks
 * that its message is still the bound one before repainting.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.commonality.Vo;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.packet.RedPacketDetailActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.view.RoundedImageView;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.TUIKitImpl;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePacketHolder extends MessageContentHolder implements ICustomMessageViewGroup {

    private TextView msgText;
    private LinearLayout bottom;
    private LinearLayout background;
    private String TAG = MessageCustomHolder.class.getName();
    /**
     * The packet fields below come from the last bound message; if parsing fails partway, the
     * remaining ones keep the values of an earlier message.
     */
    private String message;
    private Integer redpacketId;
    private Integer userId;
    private double packetMoney;
    private int packNum;
    /**
     * Sender profile from the local cache or a server fetch; it can be null while the fetch is
     * still running.
     */
    private TIMUserProfile userProfile;
    private RedPacketGotListener gotListener;
    /**
     * Message currently bound to this holder; async replies compare against it before changing the
     * views.
     */
    private MessageInfo currentMsg;
    /**
     * Message a claim request was sent for, fixed when the request starts, so a reply that comes
     * after a rebind still marks the right message.
     */
    private MessageInfo robMsg;

    /**
     * Handles the claim reply: with code 200 and statusCode 1 the claimed message gets custom int
     * 1, and only if it is still bound is it repainted and the detail screen opened. Any other
     * statusCode toasts the result's "data" text, and a code other than 200 is ignored.
     */
    private HttpListener robHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            Log.e(TAG, "onPostData: " + data);
            try {
                JSONObject object = new JSONObject(data);
                if (object.getInt("code") == 200) {
                    JSONObject result = object.getJSONObject("result");
                    if (result.getInt("statusCode") == 1) {
                        robMsg.getTIMMessage().setCustomInt(1);
                        if (robMsg == currentMsg) {
                            initUI(1);
                            startDetail();
                        }
                    } else {
                        ToastUtil.toastShortMessage(result.getString("data"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            // Any request failure shows the same timeout toast.
            ToastUtil.toastShortMessage("网络超时...");
        }
    };

    public MessagePacketHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_red_packet;
    }

    @Override
    public void initVariableViews() {
        msgText = rootView.findViewById(R.id.message_adapter_content_red_packet_msg);
        bottom = (LinearLayout) rootView.findViewById(R.id.message_adapter_content_red_packet_bottom);
        background = (LinearLayout) rootView.findViewById(R.id.message_adapter_content_red_packet_bg);
    }

    @Override
    public void layoutViews(MessageInfo msg, final int position) {
        super.layoutViews(msg, position);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, final int position) {

        // Assumes element 0 is a TIMCustomElem; any other element type makes this cast throw.
        TIMCustomElem customElem = (TIMCustomElem) msg.getTIMMessage().getElement(0);

        msgContentFrame.setBackground(null);
        currentMsg = msg;

        // Tries the local profile cache first; on a miss it fetches the sender from the server,
        // and the callback writes the first returned profile into the field.
        userProfile = TIMFriendshipManager.getInstance().queryUserProfile(msg.getFromUser());
        if (userProfile == null) {
            List<String> users = new ArrayList<>();
            users.add(msg.getFromUser());
            TIMFriendshipManager.getInstance().getUsersProfile(users, true, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "onError: " + i + s);
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    if (timUserProfiles != null)
                        userProfile = timUserProfiles.get(0);
                }
            });
        }

        try {
            // Extension JSON with the keys message, redpacketId, userId, money and num; a missing
            // key stops parsing at that point.
            JSONObject object = new JSONObject(new String(customElem.getExt()));
            message = object.getString("message");
            redpacketId = object.getInt("redpacketId");
            userId = object.getInt("userId");
            packetMoney = object.getDouble("money");
            packNum = object.getInt("num");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        msgText.setText(message);

        // Paints from the stored state first, so the bubble looks right before any server reply.
        initUI(msg.getTIMMessage().getCustomInt());
        // Only unclaimed packets ask the server; states 1 and 2 are final and never queried again.
        if (msg.getTIMMessage().getCustomInt() == 0) {

            packetStatus(new HttpListener() {
                @Override
                public void onPostData(String data) {
                    try {
                        JSONObject object = new JSONObject(data);
                        if (object.getInt("code") == 200) {
                            JSONObject result = object.getJSONObject("result");
                            // statusCode 1 with isGot 1 marks the packet claimed; statusCode 1
                            // with any other isGot leaves the state at 0.
                            if (result.getInt("statusCode") == 1) {
                                JSONObject data1 = result.getJSONObject("data");
                                if (data1.getInt("isGot") == 1) {
                                    msg.getTIMMessage().setCustomInt(1);
                                    if (currentMsg == msg) initUI(1);
                                }
                            } else {
                                // Any other statusCode means the packet can no longer be taken:
                                // isGot 0 gives 2, for example statusCode 0 with isGot 0 gives the
                                // "un" background and an expired dialog, while any other isGot
                                // gives 1.
                                JSONObject data1 = result.getJSONObject("data");
                                if (data1.getInt("isGot") == 0) {
                                    msg.getTIMMessage().setCustomInt(2);
                                    if (currentMsg == msg) initUI(2);
                                } else {
                                    msg.getTIMMessage().setCustomInt(1);
                                    if (currentMsg == msg) initUI(1);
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
            });

        }

        gotListener = new RedPacketGotListener() {
            @Override
            public void onCall(int status) {
                msg.getTIMMessage().setCustomInt(status);
            }
        };

        // Aligns the bottom row left when the logged-in user sent the packet and right otherwise.
        if (TIMManager.getInstance().getLoginUser().equals(msg.getFromUser())) {
            bottom.setGravity(Gravity.LEFT);
        } else {
            bottom.setGravity(Gravity.RIGHT);
        }

        // Own packets go straight to the detail screen; others open the dialog with the state
        // stored at tap time.
        msgContentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (msg.isSelf()) {
                    startDetail();
                } else {
                    initDialog(msg.isSelf(), msg.getTIMMessage().getCustomInt());
                }

            }
        });
    }

    @Override
    public void addMessageItemView(View view) {
        ((RelativeLayout) rootView).removeAllViews();
        ((RelativeLayout) rootView).addView(chatTimeText, 0);
        if (view != null) {
            ((RelativeLayout) rootView).addView(view, 1);
        }
    }

    @Override
    public void addMessageContentView(View view) {
        if (view != null) {
            msgContentFrame.removeAllViews();
            msgContentFrame.addView(view);
        }
    }

    /**
     * Only state 0 gets the normal packet drawable; 1, 2 and any other value get the "un"
     * drawable.
     */
    private void initUI(int status) {

        if (status == 0) {
            background.setBackground(TUIKitImpl.getAppContext().getResources().getDrawable(R.drawable.message_red_packet));
        } else {
            background.setBackground(TUIKitImpl.getAppContext().getResources().getDrawable(R.drawable.message_red_packet_un));
        }
    }

    private void initDialog(boolean self, int status) {

        // Uses the activity held in Vo as the dialog context; setContentView comes after show
        // because AlertDialog installs its own layout when first shown, which would replace
        // content set earlier.
        AlertDialog alertDialog = new AlertDialog.Builder(Vo.AppActivity, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.red_packet_dialog);
        LinearLayout closeBackground = (LinearLayout) alertDialog.findViewById(R.id.red_packet_dialog_close);
        TextView nick = (TextView) alertDialog.findViewById(R.id.red_packet_dialog_nick);
        RoundedImageView picture = (RoundedImageView) alertDialog.findViewById(R.id.red_packet_dialog_picture);
        TextView message = (TextView) alertDialog.findViewById(R.id.red_packet_dialog_message);
        TextView detail = (TextView) alertDialog.findViewById(R.id.red_packet_dialog_detail);
        Button get = (Button) alertDialog.findViewById(R.id.red_packet_dialog_get);
        message.setText(this.message);
        // Nickname and avatar appear only when the sender profile is already known; otherwise the
        // layout's defaults stay.
        if (userProfile != null) {
            nick.setText(userProfile.getNickName() + "的红包");
            if (!TextUtils.isEmpty(userProfile.getFaceUrl())) {
                GlideUtils.loader(rootView.getContext(), userProfile.getFaceUrl(), picture);
            }
        }

        // A state outside 0 to 2 leaves the button and detail link as the layout defines them.
        switch (status) {
            case 0:
                detail.setVisibility(View.GONE);
                // The only shown caller passes self as false, so in practice the enabled claim
                // button is the branch used.
                if (self) {
                    get.setEnabled(false);
                    get.setText("对方未领取");
                    get.setTextColor(Vo.getAppContext().getResources().getColor(R.color.red_package));
                    get.setBackground(Vo.getAppContext().getResources().getDrawable(R.drawable.orange_boder_transparency));
                } else {
                    get.setEnabled(true);
                    get.setText("领取红包");
                    get.setTextColor(Vo.getAppContext().getResources().getColor(R.color.red_package));
                    get.setBackground(Vo.getAppContext().getResources().getDrawable(R.drawable.orange_boder));
                }
                break;

            case 1:
                detail.setVisibility(View.VISIBLE);
                get.setBackground(null);
                get.setText("红包已领取");
                get.setTextColor(Vo.getAppContext().getResources().getColor(R.color.orang));
                get.setEnabled(false);
                break;
            case 2:
                detail.setVisibility(View.VISIBLE);
                get.setBackground(null);
                get.setText("红包已过期");
                get.setTextColor(Vo.getAppContext().getResources().getColor(R.color.orang));
                get.setEnabled(false);
                break;
        }

        // The button is disabled in states 1 and 2, so a claim can only be sent from state 0; it
        // is never sent for one's own packet.
        get.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                alertDialog.dismiss();
                if (!self)
                    robPacket(redpacketId, userId);
            }
        });

        detail.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                alertDialog.dismiss();
                startDetail();
            }
        });

        closeBackground.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Packet fields come from the last bind, while face and nick are added only when the sender
     * profile is known.
     */
    private void startDetail() {
        Intent intent = new Intent(Vo.getAppContext(), RedPacketDetailActivity.class);
        intent.putExtra("id", redpacketId);
        intent.putExtra("usid", userId);
        intent.putExtra("packetMoney", packetMoney);
        intent.putExtra("packNum", packNum);
        if (userProfile != null) {
            intent.putExtra("face", userProfile.getFaceUrl());
            intent.putExtra("nick", userProfile.getNickName());
        }
        intent.putExtra("message", message);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Vo.getAppContext().startActivity(intent);
    }

    /**
     * 查询红包状态
     */
    private void packetStatus(HttpListener httpListener) {

        // Sends the login token with the packet id and sender id read from the fields, so it must
        // run after this bind's JSON has been parsed.
        AsyncHttpConnect httpConnect = new AsyncHttpConnect();
        HttpParam http = new HttpParam();
        http.url = "http://203.0.113.10:9501/api/user/redpacket/state";
        http.param.add("token", MemberProfileUtil.getInstance().getToken());
        http.param.add("id", redpacketId);
        http.param.add("userId", userId);
        http.httpListener = httpListener;
        httpConnect.execute(http);
    }

    /**
     * 抢红包
     */
    private void robPacket(Integer redpacketId, Integer userId) {

        // The parameters carry the same names as the packet fields, and the call passes those
        // fields.
        AsyncHttpConnect httpConnect = new AsyncHttpConnect();
        HttpParam http = new HttpParam();
        http.url = "http://203.0.113.10:9501/api/user/rob/redpacket";
        http.param.add("token", MemberProfileUtil.getInstance().getToken());
        http.param.add("id", redpacketId);
        http.param.add("userId", userId);
        // robMsg is set before the request starts, so the shared listener always knows which
        // message the reply belongs to.
        robMsg = currentMsg;
        http.httpListener = robHttpListener;
        httpConnect.execute(http);
    }

    /**
     * Callback carrying a new packet state; in this file the only implementation, set at bind
     * time, writes the state into the message's custom int.
     */
    public interface RedPacketGotListener {
        void onCall(int status);
    }
}
