/*
 * Shows the profile of the user whose id arrives in the "usid" extra and sends that user a friend
 * request through the IM SDK. onCreate loads name, star, number, sex and avatar over HTTP with the
 * member token. The user can pick a friend group through GroupSelectedActivity (request 100,
 * accepted only with result 200) and can type a remark and a greeting. addFriend builds the
 * request from these values plus a source label chosen from the "source" extra. onResult turns the
 * returned code into a centered toast, and a code of 0 also sends a first chat message. A
 * successful call also returns result 200 with the code under "code" and closes the activity one
 * second later.
 */
package com.elnero.cloud.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.group.GroupSelectedActivity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.InputView;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResult;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendAddFriendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used for the request dump and the greeting-message callbacks.
     */
    private String TAG = FriendAddFriendActivity.class.getName();

    private ImageView close;

    private LinearLayout selGroup; // 选择分组
    private TextView group_text; // 选择组的文字

    private Button sendBtn; // 发送按钮，添加好友按钮

    // 客户信息 头像  性别   名字   ID  备注
    private ImageView icon, // 图标
            gender; // 客户性别
    private TextView nick, // 昵称
            idCard; // 卡号
    private EditText remarks; // 备注

    /**
     * Default friend group, replaced by the name returned from GroupSelectedActivity and passed to
     * setFriendGroup.
     */
    private String groupName = "朋友";

    private String userId;

    // 福气
    private TextView star;
    private InputView inputView;

    /**
     * Decides which AddSource label the friend request carries.
     */
    private ImFriendSource source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_add_friend);
        initView();

        // userId
        userId = getIntent().getStringExtra("usid");
        source = (ImFriendSource) getIntent().getSerializableExtra("source");

        // 获取客户信息
        LoaderUserProfile.getInstance().profile(MemberProfileUtil.getInstance().getToken(), String.valueOf(userId), new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Views are filled only when the outer "code" is 200 and result.statusCode is
                    // 1; any other response, and any error, leaves the views unchanged.
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject json = jsonObject.getJSONObject("result");
                        if (json.getInt("statusCode") == 1) {
                            JSONObject data1 = json.getJSONObject("data");

                            // org.json returns a JSON null as the text "null", so both an empty
                            // value and that literal are skipped and the default avatar stays.
                            if (!TextUtils.isEmpty(data1.getString("headImgUrl")) &&
                                    !TextUtils.equals("null", data1.getString("headImgUrl"))) {
                                GlideUtils.loaderHead(data1.getString("headImgUrl"), 80, icon);
                            }

                            nick.setText(data1.getString("name"));
                            // Prefixing "" turns the int into text; passing the bare int to
                            // setText would be read as a string resource id.
                            star.setText("" + data1.getInt("star"));
                            idCard.setText("" + data1.getInt("handNum"));
                            // Only the exact value "男" selects the boy icon; every other value,
                            // including a missing one, shows the girl icon.
                            if ("男".equals(data1.getString("sex"))) {
                                gender.setImageResource(R.mipmap.boy_icon);
                            } else {
                                gender.setImageResource(R.mipmap.girl_icon);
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

    private void initView() {
        close = (ImageView) findViewById(R.id.close_friend_add_friend);

        selGroup = (LinearLayout) findViewById(R.id.friend_add_friend_sel_group);

        group_text = (TextView) findViewById(R.id.friend_add_friend_sel_group_text);

        sendBtn = (Button) findViewById(R.id.friend_add_friend_send);

        icon = (ImageView) findViewById(R.id.friend_add_friend_icon);
        gender = (ImageView) findViewById(R.id.friend_add_friend_gender);
        nick = (TextView) findViewById(R.id.friend_add_friend_nick);
        idCard = (TextView) findViewById(R.id.friend_add_friend_id);
        remarks = (EditText) findViewById(R.id.friend_add_friend_remarks);
        star = (TextView) findViewById(R.id.friend_add_friend_star);
        inputView = (InputView) findViewById(R.id.friend_add_friend_input_view);

        close.setOnClickListener(this);
        selGroup.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_friend_add_friend:
                finish();
                break;
            case R.id.friend_add_friend_sel_group:
                // 选择将被添加人 放到指定组
                Intent intent = new Intent(this, GroupSelectedActivity.class);
                // Request code 100 is the one onActivityResult checks for the chosen group.
                startActivityForResult(intent, 100);
                break;
            case R.id.friend_add_friend_send: // 添加好友
                // The remark and greeting are read at click time, so edits made before tapping
                // send are included.
                String str = remarks.getText().toString();
                String in = inputView.getInputText();
                addFriend(str, in);
                break;
        }
    }

    private void addFriend(String remarks, String message) {
        // 添加好友请求
        TIMFriendRequest request = new TIMFriendRequest(String.valueOf(userId));
        // An empty remark is left unset; the greeting is set whenever it is not null, even when it
        // is empty.
        if (!"".equals(remarks))
            request.setRemark(remarks);

        if (message != null)
            request.setAddWording(message);

        // Maps the entry point to the add-source text; FANS, for example, gives
        // "AddSource_Type_粉丝".
        switch (this.source) {
            case FANS:
                request.setAddSource("AddSource_Type_粉丝");
                break;
            case EXACT:
                request.setAddSource("AddSource_Type_账号");
                break;
            case SCAN:
                request.setAddSource("AddSource_Type_QRCode");
                break;
            case BLURRY:
                request.setAddSource("AddSource_Type_模糊");
                break;
            case FOLLOWER:
                request.setAddSource("AddSource_Type_关注");
                break;
            case RECOMMEND:
                request.setAddSource("AddSource_Type_推荐");
                break;
        }

        request.setFriendGroup(groupName);
        Log.e(TAG, "addFriend: " + request.toString());
        TIMFriendshipManager.getInstance().addFriend(request, new TIMValueCallBack<TIMFriendResult>() {
            @Override
            public void onError(int i, String s) {
                // SDK errors go through the same code-to-message mapping as results, so the user
                // always sees a toast.
                onResult(i);
            }

            @Override
            public void onSuccess(final TIMFriendResult timFriendResult) {
                // A successful call can still carry a nonzero code, such as 30539 while approval
                // is pending, and onResult shows that message.
                onResult(timFriendResult.getResultCode());

                // Marks the member data as needing a refresh once any request call has succeeded.
                MemberProfileUtil.getInstance().setUpdate(true);
                // Waits 1000 ms after the toast is shown, then hands the result code back with
                // result 200 and closes the activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("code",timFriendResult.getResultCode());
                        setResult(200,intent);
                        finish();
                    }
                },1000);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a pick returned with result 200 is applied; the label and groupName are updated
        // together so the screen matches what is sent.
        if (requestCode == 100 && resultCode == 200) {
            group_text.setText(data.getStringExtra("group"));

            groupName = data.getStringExtra("group");
        }
    }


    // 弹出dialog
    private void dialog(String message) {
        // Builds a toast from the toast_white layout, centered on screen, instead of the default
        // toast.
        View tempView = LayoutInflater.from(this).inflate(R.layout.toast_white, null);

        TextView textView = (TextView) tempView.findViewById(R.id.toast_white_title);
        textView.setText(message);

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(tempView);
        toast.show();
    }

    /**
     * @param code 0 好友添加正常
     *             30001 参数错误
     *             30003 请求的用户帐号不存在
     *             30010	好友数已达上限
     *             30014	对方好友数已达上限
     *             30525	已被对方设置为黑名单
     *             30539	等待好友审核同意
     *             30515	对方已被设置黑名单
     *             30516 对方设置为禁止加好友
     */
    private void onResult(int code) {
        String msg = null;
        switch (code) {
            case 0:
                msg = "添加成功!";

                // On code 0 a text greeting is sent to a one-to-one conversation with the new
                // friend; the send outcome is only logged.
                TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, String.valueOf(this.userId));
                TIMMessage message = new TIMMessage();
                TIMTextElem elem = new TIMTextElem();
                elem.setText("我们已经是好友了，快来聊天吧!");
                // If the element cannot be added, the method returns here and no toast is shown.
                if (message.addElement(elem) != 0)
                    return;

                conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG, "onError: " + i + s);
                    }

                    @Override
                    public void onSuccess(TIMMessage timMessage) {
                        Log.e(TAG, "onSuccess: send success");
                    }
                });

                break;
            case 30001:
                msg = "参数错误";
                break;
            case 30003:
                msg = "请求的用户帐号不存在";
                // For a nonexistent account, the send button is disabled and restyled so the
                // request cannot be repeated on this screen.
                sendBtn.setEnabled(false);
                sendBtn.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
                break;
            case 30010:
                msg = "好友数已达上限";
                break;
            case 30014:
                msg = "对方好友数已达上限";
                break;
            case 30525:
                msg = "已被对方设置为黑名单";
                break;
            case 30539:
                msg = "等待好友审核同意";
                break;
            case 30515:
                msg = "对方已被设置黑名单";
                break;
            case 30516:
                msg = "对方设置为禁止加好友";
                break;
        }
        // Every listed code sets a message before this call.
        dialog(msg);
    }
}
