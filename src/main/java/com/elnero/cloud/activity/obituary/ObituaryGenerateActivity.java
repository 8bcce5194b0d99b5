/*
 * Builds and submits a death announcement for one user, then notifies a chosen reviewer over IM.
 * The deceased's id, date, life story, funeral committee, address and name arrive as intent extras
 * and are shown on screen. The user picks one reviewer through the kinsfolk selector and an
 * audience, either every IM friend or a hand-picked set, and these fill the shared lists list and
 * friendList. The send tap joins the audience ids and posts the form, and httpListener handles the
 * reply. On success it deletes the local conversation with the deceased, sends a custom verify
 * message to the reviewer, shows a blocking dialog, and after three seconds opens the deceased's
 * friend screen and finishes.
 */
package com.elnero.cloud.activity.obituary;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.friend.FriendInformation;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.bar.StatusBarUtil;
import com.elnero.commonality.friendSelected.FriendSelectedActivity;
import com.elnero.commonality.friendSelected.KinsfolkSelectorActivity;
import com.elnero.commonality.friendSelected.adapter.KinsfolkSelectorAdapter;
import com.elnero.commonality.friendSelected.bean.FriendSelectedListBean;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.DateUtil;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.MyGridView;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ObituaryGenerateActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = ObituaryGenerateActivity.class.getName();

    private LinearLayout close;
    private Button sendBtn;
    private TextView lifeText, funeralText, addressText, nickText, timeText, allText, onlyText, selectorKinsfolk;

    private MyGridView myGridView;

    /**
     * date, userId, life, funeral, address and userName are read once from intent extras in
     * onCreate; commitUserId is set only on a send tap and is read later by sendMessage.
     */
    private String date, userId, life, funeral, address, commitUserId, userName;

    /**
     * At most one of these flags is true at a time; when both are false no audience is chosen and
     * checkButton keeps sending disabled.
     */
    private boolean isAll = false, isOnly = false;

    private KinsfolkSelectorAdapter adapter;

    /**
     * IM identifiers of the users to notify; filled by loadFriend or by the friend picker result,
     * and joined with commas at submit.
     */
    private List<String> friendList = new ArrayList<>();
    /**
     * Reviewer list, shared by reference with the adapter so notifyDataSetChanged shows its
     * changes; the kinsfolk result clears it before adding, so it holds at most one entry.
     */
    private List<FriendSelectedListBean> list = new ArrayList<>();


    /**
     * Handed to the adapter only; clicks the adapter reports through it have no effect here.
     */
    private OnReturnListener returnListener = new OnReturnListener() {
        @Override
        public void onPostDate(int position, int function) {
        }
    };

    /**
     * Handles the reply to the announcement POST made in obituary.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject json = new JSONObject(data);
                int code = json.getInt("code");
                // Success needs both the outer code 200 and result.statusCode 1; any other
                // statusCode shows the server's result.data text as a toast.
                if (code == 200){
                    JSONObject jsonObject = json.getJSONObject("result");
                    int statusCode = jsonObject.getInt("statusCode");
                    if (statusCode == 1){
                        // Disabling the button after success means a second tap cannot submit the
                        // same announcement again.
                        sendBtn.setEnabled(false);
                        ConversationManagerKit.getInstance().deleteConversation(userId, false);
                        // The id the server returns for the new announcement becomes obituaryId in
                        // the reviewer's message.
                        sendMessage(jsonObject.getString("id"));
                    } else {
                        ToastUtil.toastShortMessage(jsonObject.getString("data"));
                    }
                } else {
                    ToastUtil.toastShortMessage("提交失败，请重试！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toastShortMessage("提交失败，请重试！");
            }
        }

        @Override
        public void onError(String data) {
            ToastUtil.toastShortMessage("提交失败，请重试！");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obituary_generate);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, R.color.theme_obituary);

        // Views must be bound before the extras are written into them below.
        initView();
        Intent intent = getIntent();
        date = intent.getStringExtra("date");
        userId = intent.getStringExtra("usid");
        life = intent.getStringExtra("life");
        funeral = intent.getStringExtra("funeral");
        address = intent.getStringExtra("address");
        userName = intent.getStringExtra("userName");

        // Two ideographic spaces indent the first line of the life text.
        lifeText.setText("　　" + life);
        funeralText.setText("治丧委员会：" + funeral);
        addressText.setText("治丧地点：" + address);
        nickText.setText(MemberProfileUtil.getInstance().getRealName());
        timeText.setText(DateUtil.getCurrentTime());

        // The grid starts empty and fills only when a kinsfolk result arrives in onActivityResult.
        adapter = new KinsfolkSelectorAdapter(this, list, returnListener);
        myGridView.setAdapter(adapter);
    }


    private void initView() {
        close = findViewById(R.id.close_friend_info_obituary_generate);
        sendBtn = findViewById(R.id.friend_info_obituary_generate_button);
        lifeText = findViewById(R.id.friend_info_obituary_generate_life);
        funeralText = findViewById(R.id.friend_info_obituary_generate_funeral);
        addressText = findViewById(R.id.friend_info_obituary_generate_address);
        nickText = findViewById(R.id.friend_info_obituary_generate_nick);
        timeText = findViewById(R.id.friend_info_obituary_generate_time);
        allText = findViewById(R.id.friend_info_obituary_generate_all);
        onlyText = findViewById(R.id.friend_info_obituary_generate_only);
        selectorKinsfolk = findViewById(R.id.obituary_generate_selector_kinsfolk);
        myGridView = findViewById(R.id.obituary_generate_selector_kinsfolk_item);


        // 默认为禁用
        sendBtn.setEnabled(false);

        // Every click listener is this activity, and onClick tells the views apart by id.
        close.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        allText.setOnClickListener(this);
        onlyText.setOnClickListener(this);

        selectorKinsfolk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Built only in the send branch, from null to a comma-separated id string.
        String allFriendIdStr = null;
        switch(v.getId()){

            case R.id.close_friend_info_obituary_generate:
                finish();
                break;

            case R.id.friend_info_obituary_generate_button:
                // With no deceased id the tap does nothing, not even a toast.
                if (TextUtils.isEmpty(userId)){
                    return;
                }

                // A reviewer is required; the toast asks the user to choose one.
                if (list.size() == 0){
                    ToastUtil.toastShortMessage("请选择审阅人！");
                    return;
                }

                // An audience is required; with the all option, friendList is filled only when the
                // IM friend-list callback returns.
                if (friendList.size() == 0) {
                    ToastUtil.toastShortMessage("请需要通知的好友！");
                    return;
                }

                // Only the first reviewer is used, and the kinsfolk result keeps just one anyway.
                commitUserId = list.get(0).getUserId();

                // Example: friendList ["a","b","c"] gives "a," then "a,b" and ends as "a,b,c"; a
                // single entry is used as is with no comma.
                for (String item : friendList) {
                    if (TextUtils.isEmpty(allFriendIdStr)) {
                        allFriendIdStr = item;
                    } else {
                        allFriendIdStr += "," + item;
                    }
                }


                obituary(userId, date, life, funeral, address, commitUserId, allFriendIdStr);
                break;

            case R.id.friend_info_obituary_generate_all:
                // 点击通知全部好友[生成所有的好友id]
                onInitView(true);
                // loadFriend runs even when this tap turns the option off, so friendList may be
                // refilled while sending stays disabled.
                loadFriend();
                checkButton();
                break;

            case R.id.friend_info_obituary_generate_only:
                // 点击通知所选好友
                onInitView(false);
                // The earlier audience is dropped on every tap, and the picker opens only when
                // this tap turns the option on.
                friendList.clear();
                if (isOnly){
                    Intent intent = new Intent(this, FriendSelectedActivity.class);
                    // The picker reads the deceased id from a static field, which must be set
                    // before it starts.
                    FriendSelectedActivity.userId = userId;
                    intent.putExtra("type",1);
                    intent.putExtra("only", 0);
                    startActivityForResult(intent, FriendSelectedActivity.FRIEND_SELECTED_REQUEST_CODE);
                }
                checkButton();
                break;

            case R.id.obituary_generate_selector_kinsfolk:
                // Opens the reviewer picker with the deceased id; its choice comes back through
                // onActivityResult.
                Intent kinsfolk = new Intent(this, KinsfolkSelectorActivity.class);
                kinsfolk.putExtra("userId", userId);
                startActivityForResult(kinsfolk, KinsfolkSelectorActivity.KINSFOLK_REQUEST_CODE);
                break;
        }
    }

    /**
     * 初始化View的特征
     * @param isAll 点击全部好友
     * */
    private void onInitView(boolean isAll){
        if (isAll){
            // 全部好友按钮文字颜色改变，其他文字颜色恢复
            if (!this.isAll){
                this.isAll = true;
                isOnly = false;
                allText.setTextColor(getResources().getColor(R.color.black));
                onlyText.setTextColor(getResources().getColor(R.color.theme_text));
            } else {
                this.isAll = false;
                isOnly = false;
                allText.setTextColor(getResources().getColor(R.color.theme_text));
                onlyText.setTextColor(getResources().getColor(R.color.theme_text));
            }
        } else {
            if (!isOnly){
                this.isAll = false;
                isOnly = true;
                onlyText.setTextColor(getResources().getColor(R.color.black));
                allText.setTextColor(getResources().getColor(R.color.theme_text));
            } else {
                this.isAll = false;
                isOnly = false;
                onlyText.setTextColor(getResources().getColor(R.color.theme_text));
                allText.setTextColor(getResources().getColor(R.color.theme_text));
            }
        }
    }


    /**
     * 声明计划并提交审核
     * */
    private void obituary(String deathUserId, String deathDate, String life, String funeral, String funeralAddress, String commitUserId, String noticeUserIds){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/announce/death";
        httpParam.param.add("deathUserId", deathUserId);
        httpParam.param.add("deathDate", deathDate); //时间
        httpParam.param.add("life", life);
        httpParam.param.add("funeral", funeral);
        httpParam.param.add("funeralAddress", funeralAddress);
        httpParam.param.add("commitUserId", commitUserId);
        httpParam.param.add("noticeUserIds", noticeUserIds);
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.httpListener = httpListener;
        Log.e(TAG, "obituary: deathUserId:" + deathUserId + "deathDate:" + deathDate + "life:" + life +
                        "funeral:" + funeral + "funeralAddress:" + funeralAddress + "commitUserId:" + commitUserId +
                        "noticeUserIds:" + noticeUserIds
                );
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * 获取全部的好友
     * */
    private void loadFriend(){
        // Clears right away so an earlier audience is gone even before the asynchronous fetch
        // returns.
        if (friendList.size() > 0) {
            friendList.clear();
        }
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMFriend>>() {
            @Override
            public void onError(int i, String s) {
                // On failure only a log line is written and friendList stays empty, so a send tap
                // then shows the choose-friends toast.
                Log.e(TAG, "getFriendList" + "onError: " + i + "s:" + s);
            }

            @Override
            public void onSuccess(List<TIMFriend> timFriends) {
                for (TIMFriend friend: timFriends){
                    // Skips the deceased and the current user; usid is turned into a string with
                    // +"" so it can be compared with IM identifiers.
                    if (!TextUtils.equals(userId, friend.getIdentifier()) && !TextUtils.equals(MemberProfileUtil.getInstance().getUsid()+"", friend.getIdentifier())){
                        // The id is read from the friend's profile, not from getIdentifier used in
                        // the filter above.
                        friendList.add(friend.getTimUserProfile().getIdentifier());
                    }
                }
            }
        });
    }

    /**
     * 审核提交之类 通知他们
     * */
    private void sendMessage(String obituaryId){
        // If either guard returns, no message and no dialog follow, and the screen stays open with
        // the send button already disabled.
        if (friendList == null || friendList.size() == 0){
            return;
        }
        if (TextUtils.isEmpty(commitUserId)) {
            return;
        }

        String name = MemberProfileUtil.getInstance().getRealName();

        // The payload carries the new announcement id, the sender's real name, the deceased's name
        // and status 0; if a put throws, the object built so far is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("obituaryId", obituaryId);
            jsonObject.put("name", name);
            jsonObject.put("obituaryName", userName);
            jsonObject.put("status", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageInfo verifyMessage = MessageInfoUtil.buildVerifyObituaryMessage(jsonObject.toString());
        // The custom int on the message is set to 0 before sending.
        verifyMessage.getTIMMessage().setCustomInt(0);
        TIMConversation c2cConversation;
        // A one-to-one conversation with the reviewer, chosen by commitUserId.
        c2cConversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, commitUserId);
        c2cConversation.sendMessage(verifyMessage.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "onError: " + i + s);
                // The announcement is already stored at this point, so only the reviewer notice is
                // reported as failed.
                ToastUtil.toastShortMessage("通知审阅人失败！");
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // Only after the reviewer's message is sent does the success dialog appear and the
                // close countdown start.
                initAlertDialog();
            }
        });
    }


    /**
     * 提交成功，自定义一个AlertDIalog提示操作成功并于三秒后关闭
     * */
    private void initAlertDialog(){
        // The dialog is shown before its content is set, and it cannot be dismissed by touch or
        // back, so the timed runnable is the only way it closes.
        final AlertDialog alertDialog = new AlertDialog.Builder(this , R.style.dialog).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        alertDialog.setContentView(R.layout.obituary_generate_send_dialog);
        new Handler().postDelayed(new Runnable(){
            public void run() {
                alertDialog.dismiss();
                // After 3000 ms the dialog closes, the friend screen for the deceased opens with a
                // ChatInfo under "content", and this activity finishes.
                Intent intent = new Intent(ObituaryGenerateActivity.this, FriendInformation.class);
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setId(userId);
                chatInfo.setChatName(userName);
                intent.putExtra("content", chatInfo);
                startActivity(intent);
                finish();
            }
        },3000);
    }


    /**
     * 检测完成按钮是否能正常点击
     * */
    private void checkButton(){
        // Example: with isAll true the button is enabled with the gray_opacity_button background;
        // with both flags false it is disabled with gray_button.
        if (!isAll && !isOnly){
            sendBtn.setEnabled(false);
            sendBtn.setBackground(getResources().getDrawable(R.drawable.gray_button));
        } else {
            sendBtn.setEnabled(true);
            sendBtn.setBackground(getResources().getDrawable(R.drawable.gray_opacity_button));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker's list replaces friendList; an empty or missing list returns early and leaves
        // it as it was.
        if (requestCode == FriendSelectedActivity.FRIEND_SELECTED_REQUEST_CODE && resultCode == FriendSelectedActivity.FRIEND_SELECTED_RESULT_CODE){
            List<FriendSelectedListBean> list = (List<FriendSelectedListBean>) data.getSerializableExtra("list");
            if (list == null || list.size() == 0){
                return;
            }
            if (friendList.size() > 0) {
                friendList.clear();
            }
            for (int i = 0; i < list.size(); i++) {
                // Entries whose user id is "kefu" are never added to the audience.
                if (!"kefu".equals(list.get(i).getUserId())) {
                    friendList.add(list.get(i).getUserId());
                }
            }

        } else if (requestCode == KinsfolkSelectorActivity.KINSFOLK_REQUEST_CODE && resultCode == KinsfolkSelectorActivity.KINSFOLK_RESULT_CODE){
            // The reviewer result replaces any earlier choice, and the grid is refreshed through
            // the shared list.
            FriendSelectedListBean result = (FriendSelectedListBean) data.getSerializableExtra("kinsfolkResult");
            if (result == null){
                return;
            }
            if (list.size() != 0){
                list.clear();
                adapter.notifyDataSetChanged();
            }
            list.add(result);
            adapter.notifyDataSetChanged();
        }
    }
}
