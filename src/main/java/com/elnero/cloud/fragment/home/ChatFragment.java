/*
 * Shows the IM conversation list and routes each tapped row to the matching screen, with a search
 * button and a bar that appears while this account is logged in on a PC. onCreateView builds the
 * layout, puts a listener into the shared Vo.timConversationListener slot that shows or hides that
 * bar, and customizes the list; onDestroyView gives the slot back. The static IS_REFRESH flag, set
 * elsewhere, makes the next onResume reload the list once.
 */
package com.elnero.cloud.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.PcLoginOut;
import com.elnero.cloud.activity.SeekActivity;
import com.elnero.cloud.activity.SystemNotificationActivity;
import com.elnero.cloud.activity.chat.IMChatActivity;
import com.elnero.cloud.activity.inform.InformActivity;
import com.elnero.cloud.base.BaseFragment;
import com.elnero.commonality.Vo;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.helper.ConversationLayoutHelper;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.PendencyListUtil;

/**
 * 消息：会话列表，首行是各种申请（"inform"），"admin" 会话是系统通知；电脑端登录时显示提示条
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener {

    /** 好友备注等改变后置 true，回到本页时重新加载会话 */
    public static boolean IS_REFRESH = false;

    private View view;
    private ConversationLayout conversationLayout;
    private View pcLogin;
    /**
     * Kept so onDestroyView can tell whether the shared slot still holds this fragment's listener.
     */
    private Vo.TimConversationListener conversationListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.chat_fragment, container, false);
        pcLogin = view.findViewById(R.id.chat_pc_login);
        view.findViewById(R.id.chat_seek).setOnClickListener(this);
        pcLogin.setOnClickListener(this);
        // Stored both in the shared slot and in the field; a later ChatFragment overwrites the
        // slot, which is why onDestroyView compares before clearing.
        Vo.timConversationListener = conversationListener = new Vo.TimConversationListener() {
            @Override
            public void onAdd() {
                pcLogin.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRemove() {
                pcLogin.setVisibility(View.GONE);
            }
        };

        conversationLayout = view.findViewById(R.id.chat_conversation_layout);
        conversationLayout.initDefault();
        // 新列表还没有申请行
        Vo.setIsAddConversation(true);
        ConversationLayoutHelper.customizeConversation(conversationLayout);
        conversationLayout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo info) {
                open(info);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // conversationLayout is null until onCreateView has run; clearing the flag before
        // reloading makes each set of the flag cause one reload.
        if (IS_REFRESH && conversationLayout != null) {
            IS_REFRESH = false;
            conversationLayout.loadConversation();
        }
        // Runs on every resume, whether or not the flag was set.
        PendencyListUtil.getInstance().load();
    }

    @Override
    public void onDestroyView() {
        // Clears the slot only if it still points at this instance, so a newer fragment's listener
        // stays registered; the field is dropped either way.
        if (Vo.timConversationListener == conversationListener) {
            Vo.timConversationListener = null;
        }
        conversationListener = null;
        super.onDestroyView();
    }

    /**
     * Picks the screen by conversation id: "inform" opens InformActivity with the row's type,
     * "admin" opens SystemNotificationActivity, and any other id opens IMChatActivity with a
     * ChatInfo typed Group for group rows and C2C otherwise.
     */
    private void open(ConversationInfo info) {
        Intent intent;
        if ("inform".equals(info.getId())) {
            intent = new Intent(getActivity(), InformActivity.class);
            intent.putExtra("type", info.getType());
        } else if ("admin".equals(info.getId())) {
            intent = new Intent(getActivity(), SystemNotificationActivity.class);
        } else {
            ChatInfo chatInfo = new ChatInfo();
            chatInfo.setId(info.getId());
            chatInfo.setChatName(info.getTitle());
            chatInfo.setType(info.isGroup() ? TIMConversationType.Group : TIMConversationType.C2C);
            intent = new Intent(getActivity(), IMChatActivity.class);
            intent.putExtra("chatInfo", chatInfo);
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_seek:
                startActivity(new Intent(getActivity(), SeekActivity.class));
                break;
            case R.id.chat_pc_login:
                startActivity(new Intent(getActivity(), PcLoginOut.class));
                break;
        }
    }
}
