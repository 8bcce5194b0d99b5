/*
 * Hosts a Tencent IM chat screen for the ChatInfo passed in the arguments under "chatInfo", and
 * sets up the ChatLayout's title bar, input actions and message click handling. For one-to-one
 * chats it asks the friendship manager whether the other user is a friend and stores the answer on
 * the layout. That answer later decides which profile screen the title bar's right button opens.
 * Group chats take their title from locally queried group info, which is also written to shared
 * preferences on resume and in setTitle. Leaving through the layout or the back button finishes
 * the host activity, and onDestroy exits the chat.
 */
package com.elnero.cloud.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.friend.FriendInformation;
import com.elnero.cloud.activity.friend.FriendLookInfo;
import com.elnero.cloud.activity.friend.ImFriendSource;
import com.elnero.commonality.Vo;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.friendship.TIMCheckFriendResult;
import com.tencent.imsdk.friendship.TIMFriendCheckInfo;
import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class ImChatFragment extends BaseFragment {
    private View mBaseView;
    private ChatInfo mChatInfo;
    private ChatLayout mChatLayout;
    private TitleBarLayout mTitleBar;
    private String TAG=ImChatFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null and hold a ChatInfo under "chatInfo"; without one no
        // view is created and initView never runs.
        mChatInfo = (ChatInfo) getArguments().getSerializable("chatInfo");
        if (mChatInfo == null) {
            return null;
        }
        mBaseView = inflater.inflate(R.layout.activity_im_chat_fragment, container, false);
        initView();
        return mBaseView;
    }

    private void initView() {
        mChatLayout = mBaseView.findViewById(R.id.chat_layout);
        if (mChatInfo != null) {
            // Friendship is checked only for one-to-one chats with a non-empty id, and the answer
            // arrives later through the callback in checkFriends.
            if (!TextUtils.isEmpty(mChatInfo.getId()) && mChatInfo.getType() == TIMConversationType.C2C) {
                checkFriends(mChatInfo.getId());
            }
        }
        mChatLayout.initDefault();

        // Points the shared Vo.AppActivity at this fragment's activity as soon as the view is
        // built; onResume sets it again.
        Vo.AppActivity = getActivity();

        MessageLayout messageLayout = mChatLayout.getMessageLayout();
        InputLayout inputLayout = mChatLayout.getInputLayout();
        messageLayout.setAvatar(R.drawable.default_profile);

        mChatLayout.setChatInfo(mChatInfo);

        // Both the layout's own finish request and the title bar's left button close the whole
        // host activity, not just this fragment.
        mChatLayout.setLayoutListener(new ChatLayout.OnChatLayoutListener() {
            @Override
            public void finish() {
                getActivity().finish();
            }
        });
        mTitleBar = mChatLayout.getTitleBar();

        mTitleBar.setTitle(mChatInfo.getChatName(), ITitleBarLayout.POSITION.MIDDLE);
        //群聊中关闭票据和转账功能
        if (mChatInfo.getType() == TIMConversationType.Group) {
            inputLayout.disableSendTicketAction(true);
            inputLayout.disableSendTransferAction(true);
        }
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Only one-to-one chats get a right-button handler; group chats leave it unset here.
        if (mChatInfo.getType() == TIMConversationType.C2C) {

            mTitleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Reads the flag that checkFriends sets, so a tap before its callback returns
                    // sees whatever the layout held until then. Non-friends get FriendLookInfo by
                    // id with source EXACT, and friends get FriendInformation with the full
                    // ChatInfo.
                    if (!mChatLayout.isFriend()) {

                        intent = new Intent(getActivity(), FriendLookInfo.class);
                        intent.putExtra("source", ImFriendSource.EXACT);
                        intent.putExtra("id", mChatInfo.getId());
                    } else {
                        intent = new Intent(getActivity(), FriendInformation.class);
                        intent.putExtra("content", mChatInfo);
                    }
                    // Started from the activity rather than the fragment, so the result for
                    // request code 100 goes to the activity's onActivityResult, not this
                    // fragment's.
                    getActivity().startActivityForResult(intent, 100);
                }
            });
        }
        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                mChatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }


            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                // Icons of the system sender "@TIM#SYSTEM" and of the logged-in user open nothing.
                // Any other sender opens FriendInformation with a ChatInfo that carries only the
                // sender id.
                if (TextUtils.equals("@TIM#SYSTEM", messageInfo.getTIMMessage().getSender()) || messageInfo.getFromUser().equals(TIMManager.getInstance().getLoginUser())) {
                    return;
                }
                ChatInfo info = new ChatInfo();
                info.setId(messageInfo.getTIMMessage().getSender());
                Intent intent = new Intent(getActivity(), FriendInformation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("content", info);
                getActivity().startActivityForResult(intent, 100);
            }
        });
    }

    private void checkFriends(String userId) {
        //1.查询用户
        List<String> strings = new ArrayList<>();
        strings.add(userId);
        //2.创建 TIMFriendCheckInfo 对象，用于管理查询类型及被查询用户的信息
        TIMFriendCheckInfo info = new TIMFriendCheckInfo();
        info.setUsers(strings);
        info.setCheckType(2);
        //3.获取好友并更新好友信息
        TIMFriendshipManager.getInstance().checkFriends(info, new TIMValueCallBack<List<TIMCheckFriendResult>>() {
            @Override
            public void onError(int i, String s) {
                // Errors are only logged, so the layout's friend flag keeps its earlier value.
                Log.e(ImChatFragment.class.getName(), "onError: " + i + s);
            }

            @Override
            public void onSuccess(List<TIMCheckFriendResult> timCheckFriendResults) {
                if (timCheckFriendResults == null || timCheckFriendResults.size() == 0)
                    return;
                // Only the first result is read, matching the single user put in the query list.
                TIMCheckFriendResult result = timCheckFriendResults.get(0);
                // Result types 0 and 2 mark the user as not a friend, and 1 and 3 as a friend; any
                // other value leaves the flag unchanged.
                switch (result.getResultType()) {
                    case 0:
                    case 2:
                        mChatLayout.setFriend(false);
                        break;
                    case 1:
                    case 3:
                        mChatLayout.setFriend(true);
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mChatLayout.exitChat();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * For group chats the given title is ignored: the name comes from queryGroupInfo on the chat
     * id and is also stored as "friendRemark" in the "userAccount" preferences. Other chat types
     * show the given title.
     */
    public void setTitle(String title) {
        if (mChatInfo.getType() == TIMConversationType.Group) {
            Log.e(TAG, "type==" + mChatInfo.getType());
            TIMGroupDetailInfo tIMGroupDetailInfo = TIMGroupManager.getInstance().queryGroupInfo(mChatInfo.getId());
            SharedPreferences sp2 = getActivity().getSharedPreferences("userAccount", Context.MODE_PRIVATE);
            SharedPreferenceUtils.putData(sp2, "friendRemark", tIMGroupDetailInfo.getGroupName());
            mTitleBar.setTitle(tIMGroupDetailInfo.getGroupName(), ITitleBarLayout.POSITION.MIDDLE);
        } else {
            mTitleBar.setTitle(title, ITitleBarLayout.POSITION.MIDDLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a chat opened over this one (a profile's 发消息), the dialogs of this chat's messages
        // (red packets) open on this screen again.
        Vo.AppActivity = getActivity();
        // Each resume refreshes a group chat's title and its stored "friendRemark" the same way
        // setTitle does, so both follow the group name that queryGroupInfo returns at that moment.
        if (mChatInfo.getType() == TIMConversationType.Group) {
            Log.e(TAG, "type==" + mChatInfo.getType());
            TIMGroupDetailInfo tIMGroupDetailInfo = TIMGroupManager.getInstance().queryGroupInfo(mChatInfo.getId());
            SharedPreferences sp2 = getActivity().getSharedPreferences("userAccount", Context.MODE_PRIVATE);
            SharedPreferenceUtils.putData(sp2, "friendRemark", tIMGroupDetailInfo.getGroupName());
            mTitleBar.setTitle(tIMGroupDetailInfo.getGroupName(), ITitleBarLayout.POSITION.MIDDLE);
        }
    }

}
