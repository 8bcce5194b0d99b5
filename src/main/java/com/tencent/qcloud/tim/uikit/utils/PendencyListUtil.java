/*
 * Fetches pending requests from several sources and turns each into a one-entry notice
 * conversation added through ConversationLayoutHelper, or hands the raw list to a caller. load()
 * starts five fetches without waiting on any of them: friend requests and group join requests
 * through the IM SDK, and relation requests plus two kinds of family-tree copy requests over HTTP
 * GET carrying the member token. Results come back through callbacks, so notices are added in
 * whatever order the replies finish. Every notice uses the id inform, is marked non-group with one
 * unread, and carries its text in the last message's extra field. Failures are only logged or
 * ignored, and nothing is retried.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.text.TextUtils;
import android.util.Log;

import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupPendencyGetParam;
import com.tencent.imsdk.ext.group.TIMGroupPendencyHandledStatus;
import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;
import com.tencent.imsdk.ext.group.TIMGroupPendencyListGetSucc;
import com.tencent.imsdk.friendship.TIMFriendPendencyItem;
import com.tencent.imsdk.friendship.TIMFriendPendencyRequest;
import com.tencent.imsdk.friendship.TIMFriendPendencyResponse;
import com.tencent.qcloud.tim.uikit.helper.ConversationLayoutHelper;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendencyListUtil {

    /**
     * Log tag is the fully qualified class name and is shared by every Log.e call here.
     */
    private String TAG = PendencyListUtil.class.getName();

    /**
     * Returns a new instance on each call rather than a shared one. The only field is the log tag,
     * so nothing carries over between calls.
     */
    public static PendencyListUtil getInstance(){
        return new PendencyListUtil();
    }

    /**
     * Receives the raw friend pendency items from getPendencyList. It is called only when the
     * response has items and a nonzero unread count.
     */
    public interface PendencyCall{
        void call(List<TIMFriendPendencyItem> list);
    }
    /**
     * Receives the group pendency list from the callback overload of loadGroupApply unfiltered, so
     * handled requests are included.
     */
    public interface GroupPendencyCallBack{
        void call(List<TIMGroupPendencyItem> list);
    }

    /**
     * Calls all five fetches back to back. Each source adds at most one notice, so one load can
     * add up to five notice conversations.
     */
    public void load(){
        getPendency();
        // 加载传连申请
        loadApply();
        // 加载群申请
        loadGroupApply();
        // 加载复制申请
        loadCopyApply(1);//申请复制我的家谱
        loadCopyApply(2);//我的复制申请被同意
    }

    /**
     * Asks the SDK for one page of up to ten friend pendencies from timestamp 0. If the reply
     * reports unread entries, it adds a single friend request notice built from the first item.
     */
    public void getPendency(){
        TIMFriendPendencyRequest timFriendPendencyRequest = new TIMFriendPendencyRequest();
        //设置未决类型
        timFriendPendencyRequest.setTimPendencyGetType(1);
        timFriendPendencyRequest.setSeq(0);
        //设置起始时间戳
        timFriendPendencyRequest.setTimestamp(0);
        //设置获取未决条目数量
        timFriendPendencyRequest.setNumPerPage(10);


        TIMFriendshipManager.getInstance().getPendencyList(timFriendPendencyRequest, new TIMValueCallBack<TIMFriendPendencyResponse>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "getPendencyList err code = " + i + ", desc = " + s);
            }

            @Override
            public void onSuccess(TIMFriendPendencyResponse timFriendPendencyResponse) {
                if (timFriendPendencyResponse.getItems() != null) {
                    // A zero unread count ends here even when items exist, so requests that were
                    // already seen never produce a notice.
                    if (timFriendPendencyResponse.getUnreadCnt() == 0) {
                        return;
                    }
                    List<TIMFriendPendencyItem> list = timFriendPendencyResponse.getItems();
                    // Only the first item is used. With three pending requests, the notice names
                    // just the nickname of list.get(0).
                    TIMFriendPendencyItem item = list.get(0);
                    Log.e(TAG, "getPendencyList onSuccess code = " + list.get(0).toString());
                    ConversationInfo conversationInfo = new ConversationInfo();
                    // This notice gets type 4, group notices get 5 and the HTTP-based ones get 6.
                    // All of them share the id inform and differ only by type and title.
                    conversationInfo.setType(4);
                    conversationInfo.setId("inform");
                    conversationInfo.setGroup(false);
                    conversationInfo.setTitle("好友申请");
                    MessageInfo messageInfo = new MessageInfo();
                    // Both this time and the conversation's last message time come from the local
                    // clock when the reply arrives, not from the request itself.
                    messageInfo.setMsgTime(new Date().getTime());
                    messageInfo.setExtra(item.getNickname()+"请求加你为好友");//消息
                    conversationInfo.setLastMessage(messageInfo);
                    conversationInfo.setLastMessageTime(new Date().getTime());
                    // Unread is fixed at 1 however many requests are pending.
                    conversationInfo.setUnRead(1);
                    ConversationLayoutHelper.getInstance().addConversation(conversationInfo);
                }
            }
        });

    }
    /**
     * Sends the same request as getPendency, but hands the whole item list to call instead of
     * building a notice. Nothing is delivered when items are null or the unread count is zero, and
     * errors are only logged, so call may never run.
     */
    public void getPendencyList(PendencyCall call){
        TIMFriendPendencyRequest timFriendPendencyRequest = new TIMFriendPendencyRequest();
        //设置未决类型
        timFriendPendencyRequest.setTimPendencyGetType(1);
        timFriendPendencyRequest.setSeq(0);
        //设置起始时间戳
        timFriendPendencyRequest.setTimestamp(0);
        //设置获取未决条目数量
        timFriendPendencyRequest.setNumPerPage(10);


        TIMFriendshipManager.getInstance().getPendencyList(timFriendPendencyRequest, new TIMValueCallBack<TIMFriendPendencyResponse>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "getPendencyList err code = " + i + ", desc = " + s);
            }

            @Override
            public void onSuccess(TIMFriendPendencyResponse timFriendPendencyResponse) {
                if (timFriendPendencyResponse.getItems() != null) {
                    if (timFriendPendencyResponse.getUnreadCnt() == 0) {
                        return;
                    }
                    call.call(timFriendPendencyResponse.getItems());
                }
            }
        });

    }

    //加载传连申请
    public void loadApply(){
        // The member token from MemberProfileUtil is appended as the token query parameter, and
        // the reply text is parsed as JSON in onPostData.
        String url = "http://203.0.113.10:9501/api/user/apply/relation?token="+ MemberProfileUtil.getInstance().getToken();
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String result) {
                // An empty or null reply is dropped without a notice or a log.
                if (TextUtils.isEmpty(result)){
                    return;
                }else {
                    Log.e(TAG, "loadApply onSuccess data = " + result );
                    try {
                        JSONObject object = new JSONObject(result);
                        // A notice is built only when code is 200, result.statusCode is 1 and
                        // result.data is a non-empty array. A missing key or non-JSON text throws
                        // JSONException, which is caught below and only printed.
                        if(object.getInt("code") == 200){
                            JSONObject object1 = object.getJSONObject("result");
                            if(object1.getInt("statusCode") == 1){
                                JSONArray array = object1.getJSONArray("data");
                                if(array.length() != 0){
                                    // Only the first data entry is read, and the applicant's name
                                    // comes from its relationUserInfo object.
                                    JSONObject object2 = array.getJSONObject(0).getJSONObject("relationUserInfo");
                                    // 用户申请传连
                                    ConversationInfo conversationInfo = new ConversationInfo();
                                    // Shares type 6 with the copy notices. Only the title and text
                                    // tell them apart.
                                    conversationInfo.setType(6);
                                    conversationInfo.setId("inform");
                                    conversationInfo.setGroup(false);
                                    conversationInfo.setTitle("传连申请");
                                    MessageInfo messageInfo = new MessageInfo();
                                    messageInfo.setMsgTime(new Date().getTime());
                                    messageInfo.setExtra(object2.getString("name")+"申请与你传连");//消息
                                    conversationInfo.setLastMessage(messageInfo);
                                    conversationInfo.setLastMessageTime(new Date().getTime());
                                    conversationInfo.setUnRead(1);
                                    ConversationLayoutHelper.getInstance().addConversation(conversationInfo);
                                }
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            }

            // Network errors are ignored, so a failed request leaves no notice and no log line.
            @Override
            public void onError(String error) {
            }
        };
        getAsyncTask.execute(url);
    }

    //加载复制家谱申请 1-申请复制我的家谱 2-我的复制申请被同意
    public void loadCopyApply(int type){
            // The type value goes into the query and is also read inside onPostData to choose
            // which state to match and which user object to take the name from.
            String url = "http://203.0.113.10:9501/api/user/family/application?token="+ MemberProfileUtil.getInstance().getToken()+
            "&type="+ type;
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String result) {
                if (TextUtils.isEmpty(result)){
                    return;
                }else {
                    try {
                        JSONObject object = new JSONObject(result);
                        if(object.getInt("code") == 200){
                            JSONObject object1 = object.getJSONObject("result");
                            if(object1.getInt("statusCode") == 1){
                                JSONArray array = object1.getJSONArray("data");
                                if(array.length() != 0){
                                    // Scans entries in order and stops at the first match, so one
                                    // call adds at most one notice. For example, with states 1, 0,
                                    // 0 and type 1, the second entry produces the notice and the
                                    // third is never read.
                                    for(int i = 0;i < array.length();i++){
                                        JSONObject object2 = array.getJSONObject(i);
                                        if(type == 1){
                                            // For type 1, only entries with state 0 count, and the
                                            // name is read from fromUserInfo.
                                            if(object2.getInt("state") == 0){
                                                JSONObject object3 = object2.getJSONObject("fromUserInfo");
                                                // 用户申请复制家谱
                                                ConversationInfo conversationInfo = new ConversationInfo();
                                                conversationInfo.setType(6);
                                                conversationInfo.setId("inform");
                                                conversationInfo.setGroup(false);
                                                conversationInfo.setTitle("复制家谱");
                                                MessageInfo messageInfo = new MessageInfo();
                                                messageInfo.setMsgTime(new Date().getTime());
                                                messageInfo.setExtra(object3.getString("name")+"申请复制你的家谱");//消息
                                                conversationInfo.setLastMessage(messageInfo);
                                                conversationInfo.setLastMessageTime(new Date().getTime());
                                                conversationInfo.setUnRead(1);
                                                ConversationLayoutHelper.getInstance().addConversation(conversationInfo);
                                                break;
                                            }
                                        }else {
                                            // Any type other than 1 lands here. Only entries with
                                            // state 1 count, and the name is read from toUserInfo.
                                            if(object2.getInt("state") == 1){
                                                JSONObject object3 = object2.getJSONObject("toUserInfo");
                                                // 对方同意了复制家谱申请
                                                ConversationInfo conversationInfo = new ConversationInfo();
                                                conversationInfo.setType(6);
                                                conversationInfo.setId("inform");
                                                conversationInfo.setGroup(false);
                                                conversationInfo.setTitle("复制家谱");
                                                MessageInfo messageInfo = new MessageInfo();
                                                messageInfo.setMsgTime(new Date().getTime());
                                                messageInfo.setExtra(object3.getString("name")+"同意了你复制家谱的申请");//消息
                                                conversationInfo.setLastMessage(messageInfo);
                                                conversationInfo.setLastMessageTime(new Date().getTime());
                                                conversationInfo.setUnRead(1);
                                                ConversationLayoutHelper.getInstance().addConversation(conversationInfo);
                                                break;
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            }

            // Errors are ignored here just as in loadApply.
            @Override
            public void onError(String error) {

            }
        };
        getAsyncTask.execute(url);
    }

    /**
     * 加载群申请
     */
    public void loadGroupApply(){
        // Requests up to ten group system messages from timestamp 0 and adds one group request
        // notice for the first item that is still not handled.
        TIMGroupPendencyGetParam param = new TIMGroupPendencyGetParam();
        // 从服务器拉取的起始群系统消息的时间戳
        param.setTimestamp(0);
        // 获取的最大群系统消息数
        param.setNumPerPage(10);
        TIMGroupManager.getInstance().getGroupPendencyList(param, new TIMValueCallBack<TIMGroupPendencyListGetSucc>() {
            @Override
            public void onError(int i, String s) {
                // Code and description are joined with no separator, so code 10 with text x logs
                // as onError: 10x.
                Log.e(TAG, "onError: "+i + s );
            }

            @Override
            public void onSuccess(TIMGroupPendencyListGetSucc timGroupPendencyListGetSucc) {
                List<TIMGroupPendencyItem> list = timGroupPendencyListGetSucc.getPendencies();
                // A null or empty list, or one where every item is already handled, adds nothing.
                if (list != null && list.size() > 0) {
                    for (TIMGroupPendencyItem item : list) {
                        if (item.getHandledStatus() == TIMGroupPendencyHandledStatus.NOT_HANDLED) {// 未处理
                            ConversationInfo conversationInfo = new ConversationInfo();
                            conversationInfo.setType(5);
                            conversationInfo.setId("inform");
                            conversationInfo.setGroup(false);
                            conversationInfo.setTitle("群组申请");
                            MessageInfo messageInfo = new MessageInfo();
                            messageInfo.setMsgTime(new Date().getTime());
                            // The notice text is the applicant's own request message, not a
                            // sentence built around a name as in the other notices.
                            messageInfo.setExtra(item.getRequestMsg());//消息
                            conversationInfo.setLastMessage(messageInfo);
                            conversationInfo.setLastMessageTime(new Date().getTime());
                            conversationInfo.setUnRead(1);
                            ConversationLayoutHelper.getInstance().addConversation(conversationInfo);
                            // Stops after the first unhandled item. With items that are handled,
                            // unhandled, unhandled, only the second becomes a notice.
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Overload that skips the filtering and the notice: callBack receives getPendencies()
     * directly, handled items included. On error it is never called and the failure is only
     * logged.
     */
    public void loadGroupApply(GroupPendencyCallBack callBack){
        TIMGroupPendencyGetParam param = new TIMGroupPendencyGetParam();
        // 从服务器拉取的起始群系统消息的时间戳
        param.setTimestamp(0);
        // 获取的最大群系统消息数
        param.setNumPerPage(10);
        TIMGroupManager.getInstance().getGroupPendencyList(param, new TIMValueCallBack<TIMGroupPendencyListGetSucc>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "onError: "+i + s );
            }

            @Override
            public void onSuccess(TIMGroupPendencyListGetSucc timGroupPendencyListGetSucc) {
                // The list is passed through exactly as the SDK returned it, with no null or
                // emptiness check, so callBack must handle both.
                callBack.call(timGroupPendencyListGetSucc.getPendencies());
            }
        });
    }
}
