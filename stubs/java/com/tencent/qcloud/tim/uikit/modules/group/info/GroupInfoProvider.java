// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit.modules.group.info): loads a group and acts on it.
package com.tencent.qcloud.tim.uikit.modules.group.info;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoProvider {
    private GroupInfo groupInfo;

    public void loadGroupInfo(GroupInfo info) {
        groupInfo = info;
    }

    /** Fills a GroupInfo with the group's details and members. */
    public void loadGroupInfo(final String groupId, final IUIKitCallBack callBack) {
        final TIMGroupDetailInfo d = TIMGroupManager.getInstance().queryGroupInfo(groupId);
        if (d == null) {
            callBack.onError("GroupInfoProvider", 10010, "no such group");
            return;
        }
        TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            public void onError(int code, String desc) {
                callBack.onError("GroupInfoProvider", code, desc);
            }

            public void onSuccess(List<TIMGroupMemberInfo> members) {
                GroupInfo info = new GroupInfo();
                info.setGroupId(groupId);
                info.setGroupName(d.getGroupName());
                info.setOwner(d.getGroupOwner());
                info.setIntroduction(d.getGroupIntroduction());
                List<GroupMemberInfo> list = new ArrayList<>();
                for (TIMGroupMemberInfo m : members) {
                    TIMUserProfile p = TIMFriendshipManager.getInstance().queryUserProfile(m.getUser());
                    GroupMemberInfo g = new GroupMemberInfo();
                    g.setAccount(m.getUser());
                    if (p != null) {
                        g.setUserNick(p.getNickName());
                        g.setIconUrl(p.getFaceUrl());
                    }
                    list.add(g);
                }
                info.setMemberDetails(list);
                groupInfo = info;
                callBack.onSuccess(info);
            }
        });
    }

    public void makeOverGroupOwner(final String account, final TIMCallBack callBack) {
        TIMGroupManager.getInstance().modifyGroupOwner(groupInfo.getGroupId(), account, new TIMCallBack() {
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            public void onSuccess() {
                groupInfo.setOwner(account);
                callBack.onSuccess();
            }
        });
    }
}
