// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit.modules.conversation): the logged-in account's conversations, newest
// first, titled by friend remark, nick or group name; tells the lists and unread watchers of changes.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.text.TextUtils;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConversationManagerKit implements TIMMessageListener {
    public interface MessageUnreadWatcher {
        void updateUnread(int count);
    }

    private static final ConversationManagerKit INSTANCE = new ConversationManagerKit();
    private final List<MessageUnreadWatcher> watchers = new ArrayList<>();
    private final List<Runnable> changeListeners = new ArrayList<>();

    public static ConversationManagerKit getInstance() {
        return INSTANCE;
    }

    private ConversationManagerKit() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public void addUnreadWatcher(MessageUnreadWatcher watcher) {
        if (!watchers.contains(watcher)) watchers.add(watcher);
    }

    public void removeUnreadWatcher(MessageUnreadWatcher watcher) {
        watchers.remove(watcher);
    }

    /** Run (on the main thread) whenever the list may have changed. */
    public void addChangeListener(Runnable r) {
        if (!changeListeners.contains(r)) changeListeners.add(r);
    }

    public void removeChangeListener(Runnable r) {
        changeListeners.remove(r);
    }

    /**
     * In this stub the list is rebuilt synchronously from the SDK on every call, and
     * getUnreadTotal and refresh repeat that rebuild each time. TUIKit instead loads conversations
     * asynchronously through loadConversation with an IUIKitCallBack.
     */
    public List<ConversationInfo> getConversations() {
        List<ConversationInfo> out = new ArrayList<>();
        for (TIMConversation c : TIMManager.getInstance().getConversationList()) {
            TIMMessage last = c.getLastMsg();
            if (last == null) continue;
            ConversationInfo info = new ConversationInfo();
            boolean group = c.getType() == TIMConversationType.Group;
            info.setId(c.getPeer());
            info.setGroup(group);
            info.setTitle(c.getPeer());
            if (group) {
                TIMGroupDetailInfo g = TIMGroupManager.getInstance().queryGroupInfo(c.getPeer());
                if (g != null) {
                    info.setTitle(g.getGroupName());
                    info.setIconUrl(g.getFaceUrl());
                }
            } else {
                TIMUserProfile p = TIMFriendshipManager.getInstance().queryUserProfile(c.getPeer());
                String remark = TIMFriendshipManager.getInstance().getFriendRemark(c.getPeer());
                if (!TextUtils.isEmpty(remark)) info.setTitle(remark);
                else if (p != null && !TextUtils.isEmpty(p.getNickName())) info.setTitle(p.getNickName());
                if (p != null) info.setIconUrl(p.getFaceUrl());
            }
            info.setLastMessage(MessageInfoUtil.TIMMessage2MessageInfo(last));
            info.setLastMessageTime(last.timestamp() * 1000);
            info.setUnRead((int) c.getUnreadMessageNum());
            out.add(info);
        }
        Collections.sort(out, new Comparator<ConversationInfo>() {
            public int compare(ConversationInfo a, ConversationInfo b) {
                return Long.compare(b.getLastMessageTime(), a.getLastMessageTime());
            }
        });
        return out;
    }

    public int getUnreadTotal() {
        int n = 0;
        for (ConversationInfo c : getConversations()) n += c.getUnRead();
        return n;
    }

    /** Tells the lists and the unread watchers. */
    public void refresh() {
        for (Runnable r : new ArrayList<>(changeListeners)) r.run();
        int unread = getUnreadTotal();
        for (MessageUnreadWatcher w : new ArrayList<>(watchers)) w.updateUnread(unread);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        refresh();
        return false;
    }

    public void deleteConversation(String id, boolean isGroup) {
        TIMManager.getInstance().deleteConversation(isGroup ? TIMConversationType.Group : TIMConversationType.C2C, id);
        refresh();
    }

    /** Friend remarks or nicks changed: redraw the titles. */
    public void getAllFriendInfo() {
        refresh();
    }

    public void destroy() {
        watchers.clear();
        changeListeners.clear();
    }
}
