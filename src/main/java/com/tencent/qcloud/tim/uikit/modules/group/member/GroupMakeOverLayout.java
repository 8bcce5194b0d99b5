/*
 * Screen for handing group ownership to another member. The adapter reports the tapped member into
 * memberInfo. The title bar's right button asks for confirmation, then transfers ownership through
 * GroupInfoProvider. On SDK success it also posts the change to an HTTP service. The back button,
 * a failed transfer and a successful one all call the back listener. setGroupInfo must be called
 * before a transfer, since both the provider and the HTTP request read groupInfo.
 */
package com.tencent.qcloud.tim.uikit.modules.group.member;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.CommonalityInquiryWindow;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfoProvider;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMakeOverLayout extends LinearLayout implements GroupMakeOverAdapter.GroupMakeOverSelectedListener {

    /**
     * Set only by setGroupInfo; read by the SDK transfer and by the HTTP request.
     */
    GroupInfo groupInfo;

    /**
     * Null until a row is tapped, and the transfer button does nothing while it is null.
     */
    GroupMemberInfo memberInfo;

    private TitleBarLayout barLayout;

    private ListView listView;

    private GroupMakeOverAdapter makeOverAdapter;

    GroupMakeOverBackwardListener backwardListener;

    public GroupMakeOverLayout(Context context) {
        super(context);
        initView();
    }

    public GroupMakeOverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupMakeOverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is inflated with this view as its root, so its children attach here and the
        // findViewById calls below search this view directly.
        LayoutInflater.from(getContext()).inflate(R.layout.group_make_over_view, this);
        barLayout = findViewById(R.id.group_make_over_bar);
        listView = findViewById(R.id.group_make_over_item);
        barLayout.setTitle("转让", ITitleBarLayout.POSITION.RIGHT);
        barLayout.setTitle("群主转让", ITitleBarLayout.POSITION.MIDDLE);
        barLayout.getRightTitle().setTextColor(Color.WHITE);
        barLayout.getLeftTitle().setTextSize(16);
        barLayout.getRightTitle().setTextSize(14);
        barLayout.getRightIcon().setVisibility(GONE);
        barLayout.setOnRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberInfo == null) {
                    return;
                }
                // The callback gets true only when the user confirms; otherwise nothing happens.
                CommonalityInquiryWindow.getInstance().inquiry(getContext(), "群主转让", "确定将群主转让给所选成员？", is -> {
                    if (is) {
                        GroupInfoProvider provider = new GroupInfoProvider();
                        // Gives a new provider the group to act on before the transfer call.
                        provider.loadGroupInfo(groupInfo);
                        provider.makeOverGroupOwner(memberInfo.getAccount(), new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                Log.i(GroupMakeOverLayout.class.getName(), "onError: "+i+s);
                                ToastUtil.toastLongMessage("群主转让失败！");
                                if (backwardListener != null) {
                                    backwardListener.onBackward();
                                }
                            }

                            @Override
                            public void onSuccess() {
                                if (backwardListener != null) {
                                    backwardListener.onBackward();
                                }
                                makeOverGroup();
                            }
                        });
                    }
                });

            }
        });
        barLayout.setOnLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backwardListener != null) {
                    backwardListener.onBackward();
                }
            }
        });
        makeOverAdapter = new GroupMakeOverAdapter();
        makeOverAdapter.setSelectedListener(this);
        listView.setAdapter(makeOverAdapter);
    }

    /**
     * Posts the group id, the new owner's account and the stored login token to the backend.
     * Success needs both code 200 and result.statusCode 1. Any other value, a missing field or a
     * body that cannot be parsed shows the failure toast, while success shows nothing. It is
     * called only from the SDK success path, so the SDK change has already happened even when this
     * toast appears.
     */
    final void makeOverGroup() {
        AsyncHttpConnect connect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/group/change";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("GroupId", groupInfo.getGroupId());
        httpParam.param.add("Owner_Account", memberInfo.getAccount());
        httpParam.httpListener = new HttpListener() {
            @Override
            public void onPostData(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Example: {"code":200,"result":{"statusCode":0}} passes the first check but
                    // fails the second, so the toast shows. A missing "result" throws
                    // JSONException and is handled by the catch block.
                    if (jsonObject.getInt("code") != 200 || jsonObject.getJSONObject("result").getInt("statusCode") != 1) {
                        ToastUtil.toastLongMessage("群主转让失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.toastLongMessage("群主转让失败！");
                }
            }

            @Override
            public void onError(String s) {
                Log.i(GroupMakeOverLayout.class.getName(), "onError: " + s);
                ToastUtil.toastLongMessage("群主转让失败！");
            }
        };
        connect.execute(httpParam);
    }

    /**
     * The member details are read at once, so groupInfo must be non-null and already carry its
     * members; the adapter drops the current user from them.
     */
    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
        makeOverAdapter.setList(groupInfo.getMemberDetails());
    }

    @Override
    public void onSelected(GroupMemberInfo info) {
        this.memberInfo = info;
    }

    public void setBackwardListener(GroupMakeOverBackwardListener backwardListener) {
        this.backwardListener = backwardListener;
    }

    public interface GroupMakeOverBackwardListener {
        void onBackward();
    }
}
