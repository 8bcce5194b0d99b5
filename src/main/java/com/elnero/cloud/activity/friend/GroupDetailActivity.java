/*
 * Shows a group's name, number, member count and introduction from the GroupInfoBean passed as
 * "groupInfo", and lets the user ask to join it. The join button sends an IM applyJoinGroup
 * request. Its message uses the user's nickname, or their numeric id when there is no nickname.
 * Success, and the error code treated as a private group, both disable the button and swap its
 * background. Other errors leave the button enabled and show a toast with the SDK's description.
 */
package com.elnero.cloud.activity.friend;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.friend.bean.GroupInfoBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class GroupDetailActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = GroupDetailActivity.class.getName();

    private LinearLayout close;
    private TextView groupNmae;
    private TextView groupIntro;
    private TextView notification;
    private TextView num;
    private Button button;

    /**
     * Null when the extra is missing. The fields then keep their layout defaults and the join
     * button does nothing.
     */
    private GroupInfoBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_apply_for);
        initView();

        bean = (GroupInfoBean) getIntent().getSerializableExtra("groupInfo");
        if (bean != null) {
            groupNmae.setText(bean.getName());
            groupIntro.setText("群号：" + bean.getGroupId());
            num.setText(bean.getMemberNum() + "人");
            // An empty introduction shows a placeholder saying the owner has not written one yet.
            if (TextUtils.isEmpty(bean.getIntroduction())) {
                notification.setText("群主很懒，还没有填写简介哦~~");
            } else {
                notification.setText(bean.getIntroduction());
            }

        }
    }

    private void initView() {
        close = (LinearLayout) findViewById(R.id.close_group_apply_for);
        groupNmae = (TextView) findViewById(R.id.group_apply_name);
        groupIntro = (TextView) findViewById(R.id.group_apply_intro);
        notification = (TextView) findViewById(R.id.group_apply_notification);
        num = (TextView) findViewById(R.id.group_apply_num);
        button = (Button) findViewById(R.id.group_apply_button);

        close.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_group_apply_for:
                finish();
                break;
            case R.id.group_apply_button:
                if (bean == null) {
                    return;
                }
                // The reason is the nickname or id followed by a fixed phrase meaning "requests to
                // join the group". For a user with no nickname and usid 42, it starts with "42".
                String reason =MemberProfileUtil.getInstance().getNick() == null ? String.valueOf(MemberProfileUtil.getInstance().getUsid()) : MemberProfileUtil.getInstance().getNick();
                TIMGroupManager.getInstance().applyJoinGroup(bean.getGroupId(), reason + "申请加入群组", new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.e(TAG, "applyJoinGroup err code = " + code + ", desc = " + desc);
                        // Code 10007 is shown as a private group that forbids joining. The button
                        // is then disabled so the request cannot be repeated.
                        if (code == 10007) {
                            ToastUtil.toastLongMessage("私有群禁止加入");
                            button.setEnabled(false);
                            button.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
                        } else {
                            ToastUtil.toastLongMessage("加群申请失败：" + desc);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "applyJoinGroup success");
                        ToastUtil.toastLongMessage("加群申请已发送，请等待审核！");
                        button.setEnabled(false);
                        button.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
                    }
                });
                break;
        }
    }
}
