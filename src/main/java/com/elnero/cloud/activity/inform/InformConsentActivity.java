/*
 * Shows an incoming request passed in as an InformBean extra, loads the requester's profile into
 * the header and lets the user accept it; the request is a relation, a friend request, an item
 * with its own accept call, or a family-tree copy. The confirm button is disabled while a request
 * is in flight and re-enabled on most failures, and accepted paths end in onReturn. For relation
 * requests, consentApply posts the acceptance, and on success createRelation posts the relation
 * itself. If the server answers with statusCode 2 and a list of candidates, selectorDialog stores
 * the chosen id in the node field the server named and calls createRelation again. Friend requests
 * go through the TIM SDK friendship manager, then send a greeting, move the friend into the chosen
 * group and save the remark.
 */
package com.elnero.cloud.activity.inform;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.friend.adapter.FriendRelationSelectorAdapter;
import com.elnero.cloud.activity.friend.bean.RelationSelectorBean;
import com.elnero.cloud.activity.group.GroupSelectedActivity;
import com.elnero.cloud.activity.inform.bean.InformBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.ErrorDialog;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendResponse;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.qcloud.tim.uikit.helper.ConversationLayoutHelper;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Branches on bean.getInformType(): 0 is a relation request, 1 a friend request, 2 an item
 * accepted through its own callback, 3 a family-tree copy request. The three node id fields
 * persist across createRelation retries within one screen.
 */
public class InformConsentActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = InformConsentActivity.class.getName();

    private EditText input;
    private LinearLayout close,friendBackground,relationBackground;
    private RelativeLayout background;
    private InformBean bean;
    private TextView groupText,chuanlian,starText,nick,relationText,relationHint;
    private Button button;
    private ImageView gender,picture;
    private int isReturn;
    /**
     * Name of the node parameter the server asked to fill when createRelation returned statusCode
     * 2; selectorDialog compares it with "nodeUserId" and "nodeUserIdTemp" and uses tempNodeUserId
     * for any other value.
     */
    private String field;
    /**
     * Optional node ids that createRelation sends only when non-empty; "-1" is stored when there
     * is no candidate or the user cancels, so the retry carries a non-empty value for that field.
     * They are never reset, so a second statusCode 2 round keeps the earlier choice and adds the
     * new one.
     */
    private String nodeUserId,tempNodeUserId,nodeUserIdTemp;

    /**
     * Receives the reply to insertRemarks; it does not touch the UI, since addFriendToGroup is
     * what finishes the activity on the friend path.
     */
    private HttpListener httpListener = new HttpListener() {

        @Override
        public void onPostData(String data) {
            try{
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200){

                    JSONObject result = jsonObject.getJSONObject("result");
                    result.getInt("statusCode");

                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String data) {

        }
    };

    /**
     * Handles the consentApply reply: statusCode 1 chains into createRelation, so the relation is
     * posted only after the acceptance is recorded. An empty body or a non-200 code returns
     * without re-enabling the button.
     */
    private HttpListener consentHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            if (TextUtils.isEmpty(data)){
                return;
            }

            try{
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200){
                    JSONObject result = jsonObject.getJSONObject("result");
                    int code = result.getInt("statusCode");
                    if (code == 1){
                        createRelation();
                    }else{
                        // Any other statusCode shows the server's text, drops the conversation and
                        // re-enables the button so the user can try again.
                        ToastUtil.toastShortMessage(result.getString("data"));
                        ConversationLayoutHelper.getInstance().removeConversation();
                        button.setEnabled(true);
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String data) {
            // Network failure: toast and re-enable the button, leaving the screen open for a
            // retry.
            ToastUtil.toastShortMessage("操作失败！");
            button.setEnabled(true);
        }
    };

    /**
     * Handles the createRelation reply by statusCode: 0 is a refusal, 1 is success, 2 means the
     * server needs a node chosen before it can create the relation.
     */
    private HttpListener createHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try{
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200){
                    JSONObject result = jsonObject.getJSONObject("result");
                    int code = result.getInt("statusCode");
                    switch(code){
                        case 0:
                            // The refusal finishes only after the user confirms the dialog, and
                            // without setResult, so the caller gets the default RESULT_CANCELED.
                            ConversationLayoutHelper.getInstance().removeConversation();
                            ErrorDialog.getInstance().showErrorKnow(InformConsentActivity.this, result.getString("data"), new ErrorDialog.ErrorDialogConfirmListener() {
                                @Override
                                public void onConfirm(boolean confirm) {

                                    finish();
                                }
                            });
                            break;
                        case 1:
                            ToastUtil.toastShortMessage("传联成功！");
                            // Raises the shared update flag, the same way the friend path does,
                            // then returns RESULT_OK.
                            MemberProfileUtil.getInstance().setUpdate(true);
                            ConversationLayoutHelper.getInstance().removeConversation();
                            onReturn();
                            break;
                        case 2:

                            //选择重复关系
                            field = result.getString("field");
                            JSONArray data1 = result.getJSONArray("data");
                            // With no candidates, nodeUserId is set to "-1" whatever field says,
                            // and the request is resent at once without a dialog.
                            if(data1 == null || data1.length() == 0){

                                nodeUserId = "-1";
                                createRelation();
                                return;
                            }
                            List<RelationSelectorBean> beans = new ArrayList<>();
                            for(int i = 0;i < data1.length();i++){

                                // Each element is turned back into a JSON string and parsed by
                                // Gson; blank strings and null results are skipped.
                                String beanStr = data1.get(i).toString();

                                if (TextUtils.isEmpty(beanStr)){
                                    continue;
                                }

                                RelationSelectorBean bean = new Gson().fromJson(beanStr, RelationSelectorBean.class);
                                if (bean != null){
                                    beans.add(bean);
                                }
                            }
                            // If every element was skipped, the same "-1" fallback applies as for
                            // an empty list.
                            if (beans.size() == 0){
                                nodeUserId = "-1";
                                createRelation();
                                return;
                            }
                            // Otherwise the user chooses, and selectorDialog sends the next
                            // createRelation.
                            selectorDialog(beans);
                            break;
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String data) {

            ToastUtil.toastShortMessage("操作失败！");
            button.setEnabled(true);
        }
    };

    private HttpListener chainHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try{
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200){
                    JSONObject result = jsonObject.getJSONObject("result");
                    if ("OK".equals(result.getString("ActionStatus"))){
                        if (isReturn == 0){
                            isReturn = 1;
                        }else if (isReturn == 1){
                            ToastUtil.toastShortMessage("传联成功！");
                            MemberProfileUtil.getInstance().setUpdate(true);
                            onReturn();
                            ConversationLayoutHelper.getInstance().removeConversation();
                        }
                    }else{
                        ToastUtil.toastShortMessage("传联失败!");
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String data) {

            ToastUtil.toastShortMessage("操作失败！");
        }
    };


    /**
     * Without the bean extra the header stays empty and confirm clicks return early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inform_consent);
        initView();

        bean = (InformBean) getIntent().getSerializableExtra("bean");
        if (bean == null){
            return;
        }
        int informType = bean.getInformType();
        // Types 0 and 3 show the relation panel and type 1 the friend panel; type 2 and any other
        // value keep the layout's default visibility.
        switch(informType){
            case 0:
                relationBackground.setVisibility(View.VISIBLE);
                friendBackground.setVisibility(View.GONE);
                break;
            case 1:
                friendBackground.setVisibility(View.VISIBLE);
                relationBackground.setVisibility(View.GONE);
                break;
            case 3:
                relationBackground.setVisibility(View.VISIBLE);
                friendBackground.setVisibility(View.GONE);
                break;
        }


        // Loads the requester's profile with the current token; only statusCode 1 fills the
        // header, any other status shows the server's text.
        LoaderUserProfile.getInstance().profile(MemberProfileUtil.getInstance().getToken(), bean.getUserId(), new HttpListener() {
            @Override
            public void onPostData(String data) {
                try{
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.getInt("code") == 200){

                        JSONObject result = jsonObject.getJSONObject("result");
                        if(result.getInt("statusCode") == 1){

                            JSONObject member = result.getJSONObject("data");
                            nick.setText(member.getString("name"));
                            // Type 0 builds its sentence from the requester's realName and
                            // bean.getDescribe(); type 3 uses bean.getNick() and hides the hint.
                            if(bean.getInformType() == 0){
                                relationHint.setVisibility(View.VISIBLE);
                                relationText.setText("我是"+member.getString("realName")+"的"+bean.getDescribe());
                            }else if(bean.getInformType() == 3){
                                relationHint.setVisibility(View.GONE);
                                relationText.setText(bean.getNick()+"申请复制你的家谱，确认后授权成功！");
                            }
                            chuanlian.setText("传联号: "+member.getString("handNum"));
                            starText.setText("星级:"+member.getInt("star"));
                            // Only the exact male literal gives the boy icon; any other sex value
                            // shows the girl icon.
                            if("男".equals(member.getString("sex"))){
                                gender.setImageResource(R.mipmap.boy_icon);
                            }else{
                                gender.setImageResource(R.mipmap.girl_icon);
                            }
                            // org.json returns the text "null" for a JSON null, so both the empty
                            // and the "null" case are skipped and the default picture stays.
                            if(!TextUtils.isEmpty(member.getString("thumbHeadImg")) && !TextUtils.equals("null",member.getString("thumbHeadImg"))){
                                GlideUtils.loaderHead(member.getString("thumbHeadImg"), picture);
                            }
                        }else{
                            ToastUtil.toastShortMessage(result.getString("data"));
                        }
                    }
                }catch (JSONException e){
                    // A missing key throws here and stops filling partway, so fields set earlier
                    // stay shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String data) {

            }
        });

    }

    /**
     * Binds the views; only close, confirm and the group picker row get click handling.
     */
    private void initView(){

        close = findViewById(R.id.close_inform_consent);
        picture = findViewById(R.id.inform_consent_picture);
        gender = findViewById(R.id.inform_consent_gender);
        nick = findViewById(R.id.inform_consent_nick);
        chuanlian = findViewById(R.id.inform_consent_num);
        starText = findViewById(R.id.inform_consent_star);
        input = findViewById(R.id.inform_consent_input);
        background = findViewById(R.id.inform_consent_group_background);
        groupText = findViewById(R.id.inform_consent_group_text);
        button = findViewById(R.id.inform_consent_group_confirm);

        friendBackground = findViewById(R.id.inform_consent_friend_background);
        relationBackground = findViewById(R.id.inform_consent_relation_background);

        relationText = findViewById(R.id.inform_consent_relation_text);
        relationHint = findViewById(R.id.inform_consent_relation_hint);

        close.setOnClickListener(this);
        button.setOnClickListener(this);
        background.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch(view.getId()){
            case R.id.close_inform_consent:
                this.finish();
                break;
            case R.id.inform_consent_group_background:
                // Request code 100 is matched in onActivityResult to read the chosen group name.
                Intent intent = new Intent(this, GroupSelectedActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.inform_consent_group_confirm:
                if(bean == null){
                    return;
                }
                // Disabled before dispatch so a second tap cannot send a second request; the
                // failure paths below re-enable it.
                button.setEnabled(false);
                int informType = bean.getInformType();
                switch(informType){
                    case 0:
                        consentApply(1);

                        break;
                    case 1:

                        // A friend acceptance needs a group picked through the group selector;
                        // with none, the button is re-enabled and nothing is sent or shown.
                        final String str = groupText.getText().toString();

                        final String remark = input.getText().toString();

                        if (TextUtils.isEmpty(str)){
                            button.setEnabled(true);
                            return;
                        }

                        // One response agrees to the request and adds the requester back, carrying
                        // the remark typed by the user.
                        TIMFriendResponse response = new TIMFriendResponse();
                        response.setIdentifier(bean.getUserId());
                        response.setResponseType(TIMFriendResponse.TIM_FRIEND_RESPONSE_AGREE_AND_ADD);
                        response.setRemark(remark);
                        TIMFriendshipManager.getInstance().doResponse(response, new TIMValueCallBack<TIMFriendResult>() {
                            @Override
                            public void onError(int code, String msg) {

                                // The three codes known to friendErrorText get a fixed message;
                                // any other code shows the SDK's own message.
                                String content = friendErrorText(code);
                                ToastUtil.toastShortMessage(content != null ? content : msg);
                                button.setEnabled(true);
                            }

                            @Override
                            public void onSuccess(TIMFriendResult timFriendResult) {

                                //添加好友成功后，将好友添加至初始列表
                                if (timFriendResult.getResultCode() == 0){
                                    sendMessage(bean.getUserId());

                                    // 设置是否需要刷新
                                    MemberProfileUtil.getInstance().setUpdate(true);
                                    addFriendToGroup(str, bean.getUserId());
                                    insertRemarks(remark, bean.getUserId());
                                    ConversationLayoutHelper.getInstance().removeConversation();
                                }else{
                                    ToastUtil.toastShortMessage("操作失败！");
                                    button.setEnabled(true);
                                }
                            }
                        });
                        break;
                    case 2:
                        // Accepts the item with an empty string; a failure shows the message and
                        // re-enables the button, and success is only logged.
                        bean.getItem().accept("", new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {

                                ToastUtil.toastShortMessage(s);
                                button.setEnabled(true);
                            }

                            @Override
                            public void onSuccess() {
                                Log.e(TAG, "onSuccess: 同意");
                            }
                        });
                        break;
                    case 3:

                        // Type 3 is handled entirely by copyApply and its own listener.
                        copyApply();
                        break;
                }

                break;
        }
    }

    private void sendMessage(String id){
        // Opens the one-to-one conversation with the new friend to send a single text greeting.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, String.valueOf(id));

        TIMMessage msg = new TIMMessage();

        TIMTextElem textElem = new TIMTextElem();
        textElem.setText("我们已经是好友了，快来聊天吧!");
        // A non-zero return from addElement means the element was not added, so nothing is sent.
        if (msg.addElement(textElem) != 0) {
            return;
        }

        // 发送消息
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "onError: "+code+desc);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                Log.e(TAG, "onSuccess: send success");
            }
        });
    }

    /**
     * Saves the remark for the new friend under whoId with the current token; an empty remark is
     * sent as it is.
     */
    private void insertRemarks(String remark, String userId){

        AsyncHttpConnect connect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/friends/mark";

        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("mark", remark);
        param.param.add("whoId", userId);

        param.httpListener = httpListener;
        connect.execute(param);

    }

    /**
     * Posts the agree flag for the requester; onClick always passes 1, and the reply goes to
     * consentHttpListener.
     */
    private void consentApply(int agree){

        if (bean == null){
            return;
        }

        AsyncHttpConnect connect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/handle/relation";

        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("agree", agree);
        param.param.add("relationUserId", bean.getUserId());

        param.httpListener = consentHttpListener;

        connect.execute(param);
    }

    /**
     * Posts action 1 for bean.getGroupId(); bean is known non-null because onClick checks it
     * before dispatch.
     */
    private void copyApply(){

        AsyncHttpConnect connect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/handle/family/application";

        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("action", 1);
        param.param.add("id", bean.getGroupId());

        param.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try{
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.getInt("code") == 200){

                        JSONObject result = jsonObject.getJSONObject("result");
                        // statusCode 1 returns RESULT_OK and drops the conversation; any other
                        // status re-enables the button and shows the server's text.
                        if(result.getInt("statusCode") == 1){

                            onReturn();
                            ConversationLayoutHelper.getInstance().removeConversation();
                        }else{

                            button.setEnabled(true);
                            ToastUtil.toastShortMessage(result.getString("data"));
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final String data) {
                // A network failure re-enables the button without any message.
                button.setEnabled(true);
            }
        };
        connect.execute(param);
    }

    /**
     * Posts the relation named by bean.getDescribe() between the current user (relationUserId) and
     * the requester (userId). The first call sends no node parameters; for example, after a
     * statusCode 2 with field "nodeUserIdTemp" and a chosen candidate id "42", the retry adds
     * nodeUserIdTemp=42.
     */
    private void createRelation(){

        if (bean == null){
            return;
        }

        AsyncHttpConnect connect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/create/relation";

        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("relationName", bean.getDescribe());
        param.param.add("relationUserId", MemberProfileUtil.getInstance().getUsid());
        param.param.add("userId", bean.getUserId());
        if(!TextUtils.isEmpty(nodeUserId)){
            param.param.add("nodeUserId", nodeUserId);
        }
        if(!TextUtils.isEmpty(tempNodeUserId)){
            param.param.add("tempNodeUserId", tempNodeUserId);
        }
        if(!TextUtils.isEmpty(nodeUserIdTemp)){
            param.param.add("nodeUserIdTemp", nodeUserIdTemp);
        }

        param.httpListener = createHttpListener;

        connect.execute(param);
    }

    private void relationChain(final String form, final String to){

        JSONObject data = new JSONObject();

        JSONObject fromObject = new JSONObject();
        JSONArray updateItems = new JSONArray();
        JSONArray alterings = new JSONArray();
        JSONObject snsItem = new JSONObject();
        JSONArray value = new JSONArray();
        try{
            value.put("亲人");

            snsItem.put("Tag", "Tag_SNS_IM_Group");
            snsItem.put("Value", value);
            fromObject.put("To_Account", to);
            alterings.put(snsItem);
            fromObject.put("SnsItem", alterings);
            updateItems.put(fromObject);
            data.put("From_Account", form);
            data.put("UpdateItem", updateItems);
        }catch (JSONException e){
            e.printStackTrace();
        }

        AsyncHttpConnect connect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/im/friend/relation";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("data", data.toString());

        param.httpListener = chainHttpListener;
        connect.execute(param);

    }

    /**
     * Maps three friendship error codes to fixed messages and returns null for any other code, so
     * the caller falls back to the SDK text.
     */
    private String friendErrorText(int code){
        String content = null;
        switch(code){
            case 30010:
                content = "自己的好友数已达系统上限";
                break;
            case 30014:
                content = "对方的好友数已达系统上限";
                break;
            case 30614:
                content = "对方没有申请过好友";
                break;
        }
        return content;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The group picker reports success with result code 200, not RESULT_OK, and the name in
        // the "group" extra; other results keep the earlier text.
        if (requestCode == 100 && resultCode == 200){
            groupText.setText(data.getStringExtra("group"));
        }
    }

    /**
     * Moves the single new friend into the named group; both outcomes call onReturn, so a group
     * failure only shows a toast and the caller still gets RESULT_OK.
     */
    private void addFriendToGroup(String groupName, String userId){


        List<String> identifiers = new ArrayList<>();
        identifiers.add(userId);
        TIMFriendshipManager.getInstance().addFriendsToFriendGroup(groupName, identifiers, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int i, String s) {

                ToastUtil.toastShortMessage(s);
                onReturn();
            }

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {

                onReturn();
            }
        });

    }

    /**
     * Reports success to the caller and closes the screen; every accepted path ends here.
     */
    private void onReturn(){
        setResult(RESULT_OK);
        finish();
    }

    private void selectorDialog(List<RelationSelectorBean> beans){

        final android.app.AlertDialog relationSelector = new android.app.AlertDialog.Builder(this, R.style.commonalityDialog).create();
        // show() comes before setContentView because the AlertDialog builds its default layout the
        // first time it is shown, which would replace content set earlier.
        relationSelector.show();
        // Touching outside does not close it, so the list or the cancel row decides the next
        // createRelation.
        relationSelector.setCanceledOnTouchOutside(false);
        relationSelector.setContentView(R.layout.friend_relation_dialog);
        Window window = relationSelector.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        TextView selectorContent = relationSelector.findViewById(R.id.friend_relation_dialog_content);
        RecyclerView items = relationSelector.findViewById(R.id.friend_relation_dialog_item);
        LinearLayout cancel = relationSelector.findViewById(R.id.friend_relation_dialog_cancel);

        items.setLayoutManager(new LinearLayoutManager(this));
        // Picking a candidate writes its user id into the field the server named, then resends the
        // relation request.
        FriendRelationSelectorAdapter adapter = new FriendRelationSelectorAdapter(this, beans, new FriendRelationSelectorAdapter.OnCompleteListener() {
            @Override
            public void onCall(RelationSelectorBean info) {
                relationSelector.dismiss();
                if(TextUtils.equals(field, "nodeUserId")){
                    nodeUserId = info.getUserId();
                }else if(TextUtils.equals(field, "nodeUserIdTemp")){
                    nodeUserIdTemp = info.getUserId();
                }else{
                    tempNodeUserId = info.getUserId();
                }
                createRelation();
            }
        });
        items.setAdapter(adapter);
        // Cancel writes "-1" into the same field and resends, so the next request still carries a
        // value for it.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                relationSelector.dismiss();
                if(TextUtils.equals(field, "nodeUserId")){
                    nodeUserId = "-1";
                }else if(TextUtils.equals(field, "nodeUserIdTemp")){
                    nodeUserIdTemp = "-1";
                }else{
                    tempNodeUserId = "-1";
                }
                createRelation();
            }
        });

    }
}
