/*
 * Lets the user add, rename and delete the friend groups handed in through the intent, keeping the
 * IM SDK and the on-screen list in step. The list arrives as a serializable extra, and the default
 * group is moved to the top. A footer row opens the add dialog, and row taps come back through
 * onListener from GroupManagerAdapter. Each action first collects input or a confirmation through
 * initWindow, then calls the SDK. Only on success does it edit the shared list, refresh the
 * adapter, raise FriendFragment.IS_REFRESH and, the first time in this activity, send a server
 * notification.
 */
package com.elnero.cloud.activity.groupManager;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.fragment.bean.FriendBean;
import com.elnero.cloud.fragment.bean.FriendListBean;
import com.elnero.cloud.fragment.home.FriendFragment;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.view.StatusBarLayout;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupManagerActivity extends BaseActivity implements GroupManagerAdapter.OnGroupManagerListener {

    /**
     * Intent extra key under which the caller passes a serializable List<FriendBean>.
     */
    public static final String GROUP_MANAGER_KEY="group_manager";
    private List<FriendBean> list;
    private GroupManagerAdapter adapter;
    private ListView listView;
    private StatusBarLayout barLayout;
    /**
     * Gates notification() so that at most one server message is sent per activity instance,
     * however many changes succeed.
     */
    private boolean isSend=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_manager_activity);
        initView();
        // The cast checks only that the extra is a List. Element types are checked only when beans
        // are read out. A missing extra leaves list null, which takes the error branch below.
        list = (List<FriendBean>) getIntent().getSerializableExtra(GROUP_MANAGER_KEY);
        if (list!=null){
            // move the default group to the top
            if (list.size()>1){
                for (int i=0;i<list.size();i++){
                    FriendBean bean = list.get(i);
                    if (TextUtils.equals("朋友",bean.getGroupName())){
                        list.remove(i);
                        list.add(0,bean);
                        break;
                    }
                }
            }
            adapter = new GroupManagerAdapter(this, list, this);
            listView.setAdapter(adapter);
            // The footer is not part of the adapter's data. Tapping it opens the add dialog (mode
            // 2) and does not go through onListener.
            View view = LayoutInflater.from(this).inflate(R.layout.group_manager_footer, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initWindow(2, "", new OnGroupManagerWindowListener() {
                        @Override
                        public void onCall(String string) {
                            // Empty input ends without any message. A name equal to the default
                            // group's name is rejected with a toast before any SDK call.
                            if (TextUtils.isEmpty(string)){
                                return;
                            }
                            if (TextUtils.equals("朋友",string)){
                                ToastUtil.toastShortMessage("不可与默认分组相同！");
                                return;
                            }
                            List<String> stringList = new ArrayList<>();
                            stringList.add(string);
                            // The group is appended to the local list only after the SDK reports
                            // success, so a failed create leaves the screen unchanged.
                            TIMFriendshipManager.getInstance().createFriendGroup(stringList, null, new TIMValueCallBack<List<TIMFriendResult>>() {
                                @Override
                                public void onError(int i, String s) {
                                    ToastUtil.toastShortMessage("创建失败！");
                                }

                                @Override
                                public void onSuccess(List<TIMFriendResult> timFriendResults) {
                                    // Raises a static flag on FriendFragment that outlives this
                                    // activity, marking the group data as changed.
                                    FriendFragment.IS_REFRESH=true;
                                    FriendBean bean = new FriendBean();
                                    bean.setGroupName(string);
                                    // Appending at the end keeps the default group in first place.
                                    // The new bean carries only a name.
                                    list.add(bean);
                                    adapter.notifyDataSetChanged();
                                    if (isSend){
                                        isSend=false;
                                        notification();
                                    }
                                }
                            });
                        }
                    });
                }
            });
            listView.addFooterView(view);
        }else{
            // With no list there is no adapter and no footer, so the screen stays empty apart from
            // this toast.
            ToastUtil.toastShortMessage("数据错误！");
        }
    }

    private void initView() {
        barLayout = findViewById(R.id.group_manager_status);
        listView = findViewById(R.id.group_manager_item);
        barLayout.setOnItemClickListener(new StatusBarLayout.OnStatusBarLayoutItemClickListener() {
            @Override
            public void onClick(int i) {
                finish();
            }
        });
    }

    @Override
    public void onListener(int action, int position, FriendBean bean) {
        // Ignores taps when there is no group list or the list is empty.
        if (list==null||list.size()==0){
            return;
        }
        switch (action){
            case 100:
                initWindow(0, bean.getGroupName(), new OnGroupManagerWindowListener() {
                    @Override
                    public void onCall(String string) {
                        // An empty new name is ignored. The bean is renamed in place only after
                        // the SDK confirms, and notifyDataSetChanged redraws the row.
                        if (TextUtils.isEmpty(string)){
                            return;
                        }
                        // The SDK is addressed by the old name still stored in bean. setGroupName
                        // runs only after success, so the old name is still correct here.
                        TIMFriendshipManager.getInstance().renameFriendGroup(bean.getGroupName(), string, new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                ToastUtil.toastShortMessage("修改失败！");
                            }

                            @Override
                            public void onSuccess() {
                                FriendFragment.IS_REFRESH=true;
                                bean.setGroupName(string);
                                adapter.notifyDataSetChanged();
                                if (isSend){
                                    isSend=false;
                                    notification();
                                }
                            }
                        });
                    }
                });
                break;
            case 101:
                initWindow(1, bean.getGroupName(), new OnGroupManagerWindowListener() {
                    @Override
                    public void onCall(String string) {
                        // The delete dialog hides its text field, so string arrives empty and is
                        // not used. The group to delete is taken from bean.
                        final List<String> groupList = new ArrayList<>();
                        groupList.add(bean.getGroupName());
                        // A group with no member list, or an empty one, is deleted straight away.
                        if (bean.getList()==null||bean.getList().size()==0){
                            TIMFriendshipManager.getInstance().deleteFriendGroup(groupList, new TIMCallBack() {
                                @Override
                                public void onError(int i, String s) {
                                    ToastUtil.toastShortMessage("删除失败！");
                                }

                                @Override
                                public void onSuccess() {
                                    FriendFragment.IS_REFRESH=true;
                                    // Removes the first element equal to bean from the shared
                                    // list, which the adapter then stops showing.
                                    list.remove(bean);
                                    adapter.notifyDataSetChanged();
                                    if (isSend){
                                        isSend=false;
                                        notification();
                                    }
                                }
                            });
                            return;
                        }
                        // move the group's friends to the default group before deleting it
                        List<String> idList = new ArrayList<>();
                        for (FriendListBean listBean:bean.getList()){
                            idList.add(listBean.getUserId());
                        }
                        if (idList.size()==0){
                            return;
                        }
                        // Members are added to the default group by its fixed name.
                        TIMFriendshipManager.getInstance().addFriendsToFriendGroup("朋友", idList, new TIMValueCallBack<List<TIMFriendResult>>() {
                            @Override
                            public void onError(int i, String s) {
                                ToastUtil.toastShortMessage("好友移动失败！");
                            }

                            @Override
                            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                                TIMFriendshipManager.getInstance().deleteFriendGroup(groupList, new TIMCallBack() {
                                    @Override
                                    public void onError(int i, String s) {
                                        ToastUtil.toastShortMessage("删除失败！");
                                    }

                                    @Override
                                    public void onSuccess() {
                                        FriendFragment.IS_REFRESH=true;
                                        list.remove(bean);
                                        adapter.notifyDataSetChanged();
                                        if (isSend){
                                            isSend=false;
                                            notification();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }

    // index: 0 rename, 1 delete, otherwise add
    private void initWindow(int index, String name, OnGroupManagerWindowListener call){
        // The dialog is shown before setContentView because AlertDialog sets up its own layout
        // when first shown, and that would replace the custom content. The findViewById calls
        // below need the custom layout in place.
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.group_manager_inquiry);
        if (index==1){
            // Clearing FLAG_ALT_FOCUSABLE_IM lets a view inside the AlertDialog take the soft
            // keyboard. Delete mode then keeps the keyboard hidden, because its field is gone.
            // Rename and add mode force it visible.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }else{
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        TextView title = alertDialog.findViewById(R.id.group_manager_inquiry_title);
        TextView hint = alertDialog.findViewById(R.id.group_manager_inquiry_hint);
        final EditText editText = alertDialog.findViewById(R.id.group_manager_inquiry_ed);
        TextView cancel = alertDialog.findViewById(R.id.group_manager_inquiry_cancel);
        TextView confirm = alertDialog.findViewById(R.id.group_manager_inquiry_confirm);
        // Rename prefills the current name and puts the cursor at its end. For a name "Work", the
        // selection is set to 4. name must be non-null here.
        if (index==0){
            title.setText("更改分组名称");
            editText.setText(name);
            editText.setSelection(name.length());
        }else if (index==1){
            title.setText("删除分组");
            hint.setVisibility(View.VISIBLE);
            // Delete mode shows only the hint text. The hidden field is never filled, so confirm
            // passes an empty string.
            editText.setVisibility(View.GONE);
        }else{
            title.setText("添加分组");
            editText.setHint("请输入分组名称");
        }
        cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                alertDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // The dialog closes before the callback runs, so it is gone whatever the SDK later
                // reports. The raw text is passed on without trimming.
                alertDialog.dismiss();
                if (call!=null){
                    call.onCall(editText.getText().toString());
                }
            }
        });
    }

    /**
     * One-method callback that receives the dialog's text when the user confirms.
     */
    private interface OnGroupManagerWindowListener{
        void onCall(String string);
    }

    /**
     * Sends a request through AsyncHttpConnect carrying the user's token and id, a title, a
     * content string and msgType 120. Both listener methods are empty, so the result, success or
     * failure, is ignored.
     */
    private void notification(){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url= "http://203.0.113.10:9501/api/im/sendMsg";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("userId", MemberProfileUtil.getInstance().getUsid());
        httpParam.param.add("title","您有一条新消息");
        httpParam.param.add("content","分组发生变化");
        httpParam.param.add("msgType",120);
        httpParam.httpListener=new HttpListener() {
            @Override
            public void onPostData(String data) {

            }

            @Override
            public void onError(String mess) {

            }
        };
        asyncHttpConnect.execute(httpParam);
    }
}
