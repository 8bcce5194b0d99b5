// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit.modules.group.info): the group profile screen that a group
// chat's title bar opens (extra "group_id"): name, members, the introduction (GroupIntroActivity) and, for
// the owner, the hand-over of the group (GroupMakeOverFragment, argument "groupInfo"), and 举报 (ReportActivity,
// type 1: the group reasons).
package com.tencent.qcloud.tim.uikit.modules.group.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnero.commonality.modle.GroupInfoListener;
import com.elnero.commonality.report.ReportActivity;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMakeOverFragment;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class GroupInfoActivity extends AppCompatActivity {
    private GroupInfo info;
    private TextView name, members, intro;
    private View makeOver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuikit_group_info);
        TitleBarLayout bar = findViewById(R.id.group_info_title_bar);
        bar.setTitle("群资料", ITitleBarLayout.POSITION.MIDDLE);
        bar.getRightGroup().setVisibility(View.GONE);
        bar.setOnLeftClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        name = findViewById(R.id.group_info_name);
        members = findViewById(R.id.group_info_members);
        intro = findViewById(R.id.group_info_intro);
        makeOver = findViewById(R.id.group_info_make_over);
        findViewById(R.id.group_info_intro_row).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (info == null) return;
                GroupIntroActivity.listener = new GroupInfoListener() {
                    public void onSuccess(String text) {
                        load();
                    }
                };
                Intent i = new Intent(GroupInfoActivity.this, GroupIntroActivity.class);
                i.putExtra("groupId", info.getGroupId());
                i.putExtra("intro", info.getIntroduction());
                i.putExtra("isOwner", isOwner());
                startActivity(i);
            }
        });
        makeOver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (info == null) return;
                GroupMakeOverFragment f = new GroupMakeOverFragment();
                Bundle args = new Bundle();
                args.putSerializable("groupInfo", info);
                f.setArguments(args);
                f.setBackwardListener(new GroupMakeOverFragment.GroupMakeOverFragmentRefreshListener() {
                    public void onRefresh() {
                        load();
                    }
                });
                getSupportFragmentManager().beginTransaction().add(R.id.group_info_root, f).addToBackStack(null).commit();
            }
        });
        findViewById(R.id.group_info_report).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(GroupInfoActivity.this, ReportActivity.class);
                i.putExtra("id", getIntent().getStringExtra("group_id"));
                i.putExtra("type", 1);
                startActivity(i);
            }
        });
        load();
    }

    private boolean isOwner() {
        return info != null && TIMManager.getInstance().getLoginUser().equals(info.getOwner());
    }

    private void load() {
        new GroupInfoProvider().loadGroupInfo(getIntent().getStringExtra("group_id"), new IUIKitCallBack() {
            public void onSuccess(Object data) {
                info = (GroupInfo) data;
                name.setText(info.getGroupName());
                StringBuilder sb = new StringBuilder(info.getMemberDetails().size() + "人：");
                for (GroupMemberInfo m : info.getMemberDetails()) {
                    sb.append(TextUtils.isEmpty(m.getUserNick()) ? m.getAccount() : m.getUserNick()).append(' ');
                }
                members.setText(sb.toString().trim());
                intro.setText(info.getIntroduction());
                makeOver.setVisibility(isOwner() && info.getMemberDetails().size() > 1 ? View.VISIBLE : View.GONE);
            }

            public void onError(String module, int code, String msg) {
                ToastUtil.toastShortMessage("获取群资料失败");
                finish();
            }
        });
    }
}
