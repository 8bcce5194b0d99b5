/*
 * Hosts the ownership-transfer layout as a fragment. It reads the GroupInfo passed under the
 * "groupInfo" argument, hands it to the layout and registers itself for the layout's back signal.
 * On that signal it first notifies its own refresh listener and then leaves through backward().
 */
package com.tencent.qcloud.tim.uikit.modules.group.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;

public class GroupMakeOverFragment extends BaseFragment implements GroupMakeOverLayout.GroupMakeOverBackwardListener {

    private View mBaseView;

    private GroupMakeOverLayout makeOverLayout;

    private GroupMakeOverFragmentRefreshListener backwardListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.group_make_over, container, false);
        initView();
        return mBaseView;
    }

    private void initView() {
        makeOverLayout = (GroupMakeOverLayout) mBaseView.findViewById(R.id.group_make_over_view);
        // The arguments must carry a serialized GroupInfo under this key. The layout reads its
        // member list at once, so a missing value fails here.
        GroupInfo groupInfo = (GroupInfo) getArguments().getSerializable("groupInfo");
        makeOverLayout.setGroupInfo(groupInfo);
        makeOverLayout.setBackwardListener(this);
    }

    @Override
    public void onBackward() {
        // Refresh is requested on every exit, because the layout sends the back signal on cancel,
        // on a failed transfer and on a successful one.
        if (backwardListener != null) {
            backwardListener.onRefresh();
        }
        backward();
    }

    public void setBackwardListener(GroupMakeOverFragmentRefreshListener backwardListener) {
        this.backwardListener = backwardListener;
    }

    public interface GroupMakeOverFragmentRefreshListener {
        void onRefresh();
    }

}
