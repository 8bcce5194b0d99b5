/*
 * Shows the user's IM groups in a grid and lets the user create a new group. Loading has two
 * stages: getGroup fills groupList from the SDK's base group list, then loadGroupInfo adds details
 * such as member counts for the same ids, and each stage notifies the shared adapter. Creating a
 * group runs in a fixed order. An HTTP reply supplies part of groupId, a friend picker is started
 * for a result, and onActivityResult passes the picked members plus the logged-in user to
 * crateGroup. A successful create sends a tip message and reloads the list.
 */
package com.elnero.cloud.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elnero.cloud.IMApplication;
import com.elnero.cloud.R;
import com.elnero.cloud.activity.chat.IMChatActivity;
import com.elnero.cloud.base.BaseFragment;
import com.elnero.cloud.fragment.adapter.GroupAdapter;
import com.elnero.cloud.fragment.bean.GroupInfo;
import com.elnero.commonality.Vo;
import com.elnero.commonality.friendSelected.FriendSelectedActivity;
import com.elnero.commonality.friendSelected.bean.FriendSelectedListBean;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.MyGridView;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment extends BaseFragment implements View.OnClickListener{

    private String TAG = GroupFragment.class.getName();

    /**
     * 布局
     */
    private View view = null;

    /**
     * Clickable area whose click starts the group creation flow through onClick.
     */
    private LinearLayout crateBackground;
    private MyGridView myGridView;

    private GroupAdapter groupAdapter;
    /**
     * The same list object is handed to GroupAdapter and is only cleared and refilled, never
     * reassigned. Adapter positions index straight into it.
     */
    private List<GroupInfo> groupList = new ArrayList<>();
    
    /**
     * Set from the HTTP reply just before the friend picker opens, then read by crateGroup as the
     * custom id. It is never cleared, so a later create without a fresh reply would reuse the old
     * value.
     */
    private String groupId;
    /**
     * Static and initially true, so the first onResume loads groups. onPause sets it again, so
     * every return to this fragment reloads.
     */
    public static boolean IS_REFRESH = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.group_fragment,null);
        initView();
        // The adapter reports taps back through returnListner with a position and a function code.
        // The int array lists the view ids inside one_group_item.
        groupAdapter = new GroupAdapter(getActivity(),returnListner,groupList,R.layout.one_group_item,new int[]{R.id.one_group_item_image,R.id.one_group_item_name,R.id.one_group_item_num});
        myGridView.setAdapter(groupAdapter);
        myGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Returning false leaves the long press unconsumed, so nothing happens on long
                // click.
                return false;
            }
        });
        return view;
    }

    /**
     * Must run after view is inflated, because every lookup goes through view.
     */
    private void initView(){
        crateBackground = (LinearLayout)view.findViewById(R.id.group_crate);
        myGridView = (MyGridView) view.findViewById(R.id.one_group_item);
        crateBackground.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any one of the three flags triggers a reload. All three are cleared before getGroup, so
        // a single reload consumes them. For example, after onPause sets IS_REFRESH, the next
        // onResume reloads even if the other two flags are false.
        if(Vo.REFRESH || IS_REFRESH || MemberProfileUtil.getInstance().isUpdate()){
            Log.e(TAG, "onResume" );
            IS_REFRESH = false;
            Vo.REFRESH = false;
            MemberProfileUtil.getInstance().setUpdate(false);
            getGroup();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        IS_REFRESH = true;
    }

    private void getGroup(){
        // Asynchronous; the list is rebuilt only in onSuccess, and errors leave the current list
        // on screen.
        TIMGroupManagerExt.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>(){
            @Override
            public void onError(int code, String desc){
            }
            @Override
            public void onSuccess(List<TIMGroupBaseInfo> result){
                // The old rows are dropped first. When the result is empty, the adapter is still
                // notified below, so the grid empties instead of showing stale groups.
                if(groupList.size() > 0){
                    groupList.clear();
                }
                if(result!=null&&result.size()!=0){
                    List< String> groupIds = new ArrayList<>();
                    for(TIMGroupBaseInfo one:result){
                        // Base info gives only id, name and face URL. Member counts and the
                        // introduction are filled later by loadGroupInfo.
                        GroupInfo oneGroup = new GroupInfo();
                        oneGroup.setGroupId(one.getGroupId());
                        oneGroup.setGroupName(one.getGroupName());
                        oneGroup.setGroupFaceUrl(one.getFaceUrl());
                        groupList.add(oneGroup);
                        groupIds.add(one.getGroupId());
                    }
                    loadGroupInfo(groupIds);
                }
                // Notifies right away with base data; loadGroupInfo notifies again once the
                // details arrive.
                groupAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Builds a custom group message keyed "group_create" whose text starts with the user's nick.
     * It is sent as a tips message into the conversation of the given group id, and the result
     * callbacks do nothing.
     */
    private void send(String groupID){
        String msgContent = MemberProfileUtil.getInstance().getNick() + "创建群组";
        MessageInfo info = MessageInfoUtil.buildGroupCustomMessage("group_create", msgContent);
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupID);
        GroupChatManagerKit.sendTipsMessage(conversation, info.getTIMMessage(), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
            }
            @Override
            public void onError(String module, int errCode, String errMsg) {

            }
        });
    }

    private void loadGroupInfo(List<String> groupIds){
        // Results are matched to groupList by id with a nested loop. Each result updates every row
        // with the same id, and rows with no matching result keep their base data.
        TIMGroupManager.getInstance().getGroupInfo(groupIds, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onError(int i, String s) {

            }
            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                // An empty result changes nothing and skips the adapter refresh.
                if(timGroupDetailInfoResults.size() > 0 ){
                    for(int i=0;i<timGroupDetailInfoResults.size();i++){
                        TIMGroupDetailInfo detailInfo = timGroupDetailInfoResults.get(i);
                        for(int j=0;j<groupList.size();j++){
                            GroupInfo g = groupList.get(j);
                            if(TextUtils.equals(detailInfo.getGroupId(),g.getGroupId())){
                                g.setGroupName(detailInfo.getGroupName());
                                g.setGroupFaceUrl(detailInfo.getFaceUrl());
                                g.setMemberNum(detailInfo.getMemberNum());
                                g.setOnlineMemberNum(detailInfo.getOnlineMemberNum());
                                g.setGroupIntroduction(detailInfo.getGroupIntroduction());
                            }
                        }
                    }
                    groupAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // Reloads every time the fragment becomes visible, whatever the flags say, so it can
            // run alongside the reload in onResume.
            getGroup();
        }
    }
    /**
    * 接口回调
    */
    private OnReturnListener returnListner= new OnReturnListener() {
        /**
        * 数据处理方法
        * @param position 传回的位置
        * @param function 执行功能类型区分
        */
        @Override
        public void onPostDate(int position, int function) {
            // position comes from the adapter and indexes groupList directly.
            GroupInfo g = groupList.get(position);
            // Only function code 10000 acts, opening the group chat; other codes are ignored.
            if(function == 10000){
                startActivity(g.getGroupId(),g.getGroupName());
            }
        }
    };

    /**
     * Opens IMChatActivity for a group conversation, with a ChatInfo carrying type Group, id and
     * name under the "chatInfo" extra. The activity is started from the application context, which
     * is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required.
     */
    private void startActivity(String groupID,String groupName) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(TIMConversationType.Group);
        chatInfo.setId(groupID);
        chatInfo.setChatName(groupName);
        Intent intent = new Intent(IMApplication.getAppContext(), IMChatActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IMApplication.getAppContext().startActivity(intent);
    }

    /**
     * 点击事件监听方法
     * @param v 传回的组件对象
     */
    @Override
    public void onClick(View v) {
        // Only the create area is handled; clicks on other views fall through.
        switch (v.getId()){
            case R.id.group_crate:
                currentGroupId();
                break;
        }

    }

    private void currentGroupId(){
        // Posts the user's token to the server and delivers the reply to httpListener on
        // completion.
        AsyncHttpConnect connect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/current/group";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.httpListener = httpListener;
        connect.execute(param);
    }

    /**
     * 网络请求接口回调
     */
    private HttpListener httpListener = new HttpListener() {
        /**
         * 函数返回值
         */
        @Override
        public void onPostData(String result) {
            // An empty reply is ignored with no message to the user.
            if (TextUtils.isEmpty(result)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                // A code other than 200 ends here silently; only a statusCode other than 1 or a
                // parse failure shows the error toast.
                if (code == 200) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    if(object.getInt("statusCode") == 1){
                        // Joins getChuanLian() and the server's data with a hyphen. For example,
                        // "ab" and "42" give "ab-42".
                        groupId = MemberProfileUtil.getInstance().getChuanLian() + "-" + object.getString("data");
                        Intent intent = new Intent(getContext(), FriendSelectedActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("only", 0);
                        // The picked friends come back to onActivityResult under
                        // FRIEND_SELECTED_REQUEST_CODE.
                        startActivityForResult(intent, FriendSelectedActivity.FRIEND_SELECTED_REQUEST_CODE);
                    }else{
                        ToastUtil.toastLongMessage("参数获取错误，请稍后再试！");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toastLongMessage("参数获取错误，请稍后再试！");
            }
        }
        /**
         * 函数异常信息返回
         */
        @Override
        public void onError(String error) {

        }
    };

    /**
     * 数据回调加载
     * @param requestCode 请求编号
     * @param resultCode 返回编号
     * @param data 返回数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must match, so a cancelled picker or any other request is ignored.
        if(requestCode == FriendSelectedActivity.FRIEND_SELECTED_REQUEST_CODE && resultCode == FriendSelectedActivity.FRIEND_SELECTED_RESULT_CODE){
            List<FriendSelectedListBean> list = (List<FriendSelectedListBean>) data.getSerializableExtra("list");
            if(list == null){
                return;
            }
            List<TIMGroupMemberInfo> gr = new ArrayList<>();
            String name = MemberProfileUtil.getInstance().getNick();
            // Every picked friend becomes a member, but names are appended only while the running
            // name is under 7 characters. For example, nick "Al" plus "Bo" gives "Al、Bo" (5), then
            // adding "Cy" gives "Al、Bo、Cy" (8), and any further names are skipped.
            for(int i = 0;i<list.size();i++){
                if(name.length() < 7){
                    name += "、"+list.get(i).getName();
                }
                TIMGroupMemberInfo one = new TIMGroupMemberInfo(list.get(i).getUserId());
                gr.add(one);
            }
            TIMGroupMemberInfo self = new TIMGroupMemberInfo(TIMManager.getInstance().getLoginUser());
            // Inserted at index 0, so the logged-in user leads the member list.
            gr.add(0,self);
            crateGroup(gr,name);
        }

    }


    private void crateGroup(List<TIMGroupMemberInfo> user,String name){
        // Caps the name at 7 characters. For example, "Al、Bo、Cy" becomes "Al、Bo、C".
        if(name.length() > 7){
            name = name.substring(0,7);
        }
        String str = name.substring(name.length()-1,name.length());
        // Drops a separator left at the end by the cut. For example, "Abcdef、Xy" is cut to
        // "Abcdef、" and then becomes "Abcdef".
        if( "、".equals(str)){
            name = name.substring(0,name.length()-1);
        }
        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("Public",name);
        // With no groupId the SDK picks the id itself.
        if(!TextUtils.isEmpty(groupId)){
            param.setGroupId(groupId);
        }
        param.setMembers(user);
        TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                // The two codes that have their own toasts return early; any other code shows the
                // SDK's description.
                if (code == 10004) {
                    ToastUtil.toastShortMessage("群名称过长");
                    return;
                } else if (code == 10038) {//群成员超过上限
                    ToastUtil.toastShortMessage("创建失败，群成员已达上限");
                    return;
                } else {
                    ToastUtil.toastShortMessage("创建失败：" + desc);
                }
            }
            @Override
            public void onSuccess(String s) {//回调参数 s 为新创建的群组 id
                // The tip is sent and the list reloaded as separate asynchronous calls, so the new
                // group can appear before the tip is delivered.
                send(s);
                getGroup();
            }
        });

    }
}
