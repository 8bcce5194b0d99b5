/*
 * Lets the user edit a friend's remark, mobile number, tag and description, starting from a
 * MarkInfo passed in the intent under "bean". The confirm handler reads the four fields, blanks
 * any mobile number that fails the checks, and posts them with the session token and the friend's
 * user id through insertRemarks. httpListener handles the reply. On success it writes the remark
 * into the IM friend profile via renewalIM, raises several static refresh flags and finishes with
 * RESULT_OK. Every other outcome only shows a toast and keeps the screen open.
 */
package com.elnero.cloud.activity.friend;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.fragment.home.ChatFragment;
import com.elnero.cloud.fragment.home.FriendFragment;
import com.elnero.commonality.Vo;
import com.elnero.commonality.bean.MarkInfo;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.RegularUtil;
import com.elnero.commonality.view.CustomEditTextView;
import com.elnero.commonality.view.InputView;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRemarkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used by the IM callbacks below.
     */
    private String TAG = FriendRemarkActivity.class.getName();
    private LinearLayout close;
    private CustomEditTextView remarksInput;
    private EditText mobileInput;
    private EditText tagInput;
    private InputView inputView;
    private LinearLayout commitButton;

    /**
     * Set once in onCreate from the intent. While it is null the confirm button does nothing;
     * insertRemarks and renewalIM read the target user id from it.
     */
    private MarkInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_remark);
        initView();

        info = (MarkInfo) getIntent().getSerializableExtra("bean");
        if (info != null) {
            // Each field is prefilled only when the stored value is non-empty and not the literal
            // text "null", so that word never appears in the form.
            if (!TextUtils.isEmpty(info.getMark()) && !TextUtils.equals("null", info.getMark())) {
                remarksInput.setText(info.getMark());
            }
            if (!TextUtils.isEmpty(info.getMobile()) && !TextUtils.equals("null", info.getMobile())) {
                mobileInput.setText(info.getMobile());
            }
            if (!TextUtils.isEmpty(info.getTag()) && !TextUtils.equals("null", info.getTag())) {
                tagInput.setText(info.getTag());
            }
            if (!TextUtils.isEmpty(info.getDescription()) && !"null".equals(info.getDescription())) {
                inputView.setInputText(info.getDescription());
            }
        }

    }

    private void initView() {
        close = (LinearLayout) findViewById(R.id.close_friend_remark);
        remarksInput = (CustomEditTextView) findViewById(R.id.friend_remark_remarks);
        mobileInput = (EditText) findViewById(R.id.friend_remark_mobile);
        tagInput = (EditText) findViewById(R.id.friend_remark_tag);
        inputView = (InputView) findViewById(R.id.friend_remark_input_view);
        // Passes 100 to InputView as the maximum for the description input.
        inputView.setMaxNum(100);
        commitButton = (LinearLayout) findViewById(R.id.friend_remark_confirm);

        close.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_friend_remark:
                finish();
                break;
            case R.id.friend_remark_confirm:
                // Without the MarkInfo there is no target user id to send, so the click is
                // ignored.
                if (info == null) {
                    return;
                }
                String rem = remarksInput.getText().toString();
                String mob = mobileInput.getText().toString();
                String tag = tagInput.getText().toString();
                String inp = inputView.getInputText();
                // A mobile number is kept only if it has exactly 11 characters and passes
                // RegularUtil's mobile check. For example, a 10-digit entry is cleared both in the
                // request and in the field, and the rest of the form is still submitted.
                if (TextUtils.isEmpty(mob) || mob.length() != 11 || !RegularUtil.getInstance().isMobileNO(mob)) {
                    mob = "";
                    mobileInput.setText("");
                }
                insertRemarks(rem, mob, tag, inp);
                break;
        }
    }

    /**
     * Response handler for insertRemarks. Success needs both the outer code 200 and
     * result.statusCode 1.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                    // A statusCode other than 1 means the server refused the change, and its
                    // result.data string is shown as the message.
                    if (jsonObject1.getInt("statusCode") == 1) {
                        // Reads the remark field again when the reply arrives rather than using
                        // the submitted value. The IM update runs in the background, and its
                        // outcome does not hold up finishing.
                        renewalIM(remarksInput.getText().toString());
                        MemberProfileUtil.getInstance().setUpdate(true);

                        // Raises static refresh flags on ChatFragment, FriendFragment and Vo. This
                        // screen only sets them and never resets them.
                        ChatFragment.IS_REFRESH = true;
                        FriendFragment.IS_REFRESH = true;
                        Vo.TWO_FRAGMENT_REFRESH = true;
                        Vo.HOT_FRAGMENT_REFRESH = true;
                        Vo.RECOMMEND_FRAGMENT_REFRESH = true;

                        // RESULT_OK tells the caller the remark was saved before the screen
                        // closes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.toastShortMessage(jsonObject1.getString("data"));
                    }
                } else {
                    ToastUtil.toastShortMessage("服务器连接失败！");
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                ToastUtil.toastShortMessage("服务器连接失败！");
            }
        }

        @Override
        public void onError(String error) {
            ToastUtil.toastShortMessage("服务器连接失败！");
        }
    };

    /**
     * Copies the new remark into the IM friend profile under the Tag_SNS_IM_Remark field. Failures
     * are only logged, so the server remark and the IM remark can end up different.
     */
    private void renewalIM(String str){
        HashMap<String, Object> content = new HashMap<>();
        content.put("Tag_SNS_IM_Remark", str);
        TIMFriendshipManager.getInstance().modifyFriend(info.getUserId(), content, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "modifyFriend err code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess() {
                // Asks ConversationManagerKit to fetch all friend info again once the IM remark
                // has changed.
                ConversationManagerKit.getInstance().getAllFriendInfo();
                Log.i(TAG, "modifyFriend success");

            }
        });
    }

    private void loadUserProfile(String mId) {
        ArrayList<String> users = new ArrayList<>();
        users.add(mId);

        final ContactItemBean bean = new ContactItemBean();
        bean.setFriend(false);
        V2TIMManager.getInstance().getUsersInfo(users, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "loadUserProfile err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfo) {
                if (v2TIMUserFullInfo != null && v2TIMUserFullInfo.size() == 1) {
                    V2TIMUserFullInfo res = v2TIMUserFullInfo.get(0);
                    bean.setNickname(res.getNickName());
                    bean.setId(res.getUserID());
                }

            }
        });

        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "getFriendList err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfoResults) {
                if (v2TIMFriendInfoResults == null || v2TIMFriendInfoResults.size() <= 0) {
                    return;
                }
                for (V2TIMFriendInfo v2TIMFriendInfo : v2TIMFriendInfoResults) {
                    if (TextUtils.equals(v2TIMFriendInfo.getUserID(), mId)) {
                        bean.setFriend(true);
                        bean.setRemark(v2TIMFriendInfo.getFriendRemark());
                        break;
                    }
                }

            }
        });
    }

    /**
     * Posts the form to the friends/mark endpoint with the token and the target user id. An empty
     * mobile string is sent when validation cleared it, and the reply goes to httpListener.
     */
    private void insertRemarks(String remarks,String mobile,String tag, String msg){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/friends/mark";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("mark",remarks);
        httpParam.param.add("mobile",mobile);
        httpParam.param.add("tag",tag);
        httpParam.param.add("description",msg);
        httpParam.param.add("whoId",info.getUserId());
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }
}
