// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit.modules.chat): a chat screen: title bar, message list, input bar.
// setChatInfo loads the conversation's messages, shows new ones as they come and marks them read; a group's
// title-bar button opens the group profile (GroupInfoActivity).
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfoActivity;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatLayout extends LinearLayout implements TIMMessageListener {
    public interface OnChatLayoutListener {
        void finish();
    }

    private TitleBarLayout titleBar;
    private MessageLayout messageLayout;
    private InputLayout inputLayout;
    private ChatInfo chatInfo;
    private OnChatLayoutListener layoutListener;
    private boolean friend;

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.tuikit_chat_layout, this);
        titleBar = findViewById(R.id.chat_title_bar);
        messageLayout = findViewById(R.id.chat_message_layout);
        inputLayout = findViewById(R.id.chat_input_layout);
    }

    public void initDefault() {
        inputLayout.setChatLayout(this);
        titleBar.getRightIcon().setVisibility(GONE);
        titleBar.setOnLeftClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (layoutListener != null) layoutListener.finish();
                else if (getContext() instanceof Activity) ((Activity) getContext()).finish();
            }
        });
    }

    public void setChatInfo(ChatInfo info) {
        chatInfo = info;
        if (info == null) return;
        titleBar.setTitle(info.getChatName(), ITitleBarLayout.POSITION.MIDDLE);
        titleBar.getRightIcon().setVisibility(VISIBLE);
        if (info.getType() == TIMConversationType.Group) {
            // TUIKit's default for a group: the group profile screen
            titleBar.setOnRightClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), GroupInfoActivity.class);
                    i.putExtra("group_id", chatInfo.getId());
                    if (!(getContext() instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(i);
                }
            });
        }
        TIMManager.getInstance().addMessageListener(this);
        // Loads one batch of up to 50 messages and never older ones, while TUIKit loads further
        // pages when the list is pulled down at its top.
        conversation().getMessage(50, null, new TIMValueCallBack<List<TIMMessage>>() {
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage("加载消息失败");
            }

            public void onSuccess(List<TIMMessage> msgs) {
                List<MessageInfo> list = new ArrayList<>();
                for (int i = msgs.size() - 1; i >= 0; i--) list.add(MessageInfoUtil.TIMMessage2MessageInfo(msgs.get(i)));
                messageLayout.setMessages(list);
                markRead();
            }
        });
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    private TIMConversation conversation() {
        return TIMManager.getInstance().getConversation(chatInfo.getType(), chatInfo.getId());
    }

    private void markRead() {
        conversation().setReadMessage(null, null);
        ConversationManagerKit.getInstance().refresh();
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        if (chatInfo == null) return false;
        boolean mine = false;
        for (TIMMessage m : msgs) {
            TIMConversation c = m.getConversation();
            if (c != null && c.getType() == chatInfo.getType() && c.getPeer().equals(chatInfo.getId())) {
                messageLayout.addMessage(MessageInfoUtil.TIMMessage2MessageInfo(m));
                mine = true;
            }
        }
        if (mine) markRead();
        return false;
    }

    /**
     * Here retry is ignored, and a message is listed only once the send succeeds. In TUIKit a new
     * message is listed at once as sending and marked failed on error, and retry resends a message
     * that is already listed.
     */
    public void sendMessage(MessageInfo msg, boolean retry) {
        if (chatInfo == null || msg == null) return;
        conversation().sendMessage(msg.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage("发送失败 " + code + " " + desc);
            }

            public void onSuccess(TIMMessage m) {
                messageLayout.addMessage(MessageInfoUtil.TIMMessage2MessageInfo(m));
                ConversationManagerKit.getInstance().refresh();
            }
        });
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public void setLayoutListener(OnChatLayoutListener listener) {
        layoutListener = listener;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    /** Leaving the chat: stop listening, everything shown is read. */
    public void exitChat() {
        TIMManager.getInstance().removeMessageListener(this);
        if (chatInfo != null) markRead();
    }
}
