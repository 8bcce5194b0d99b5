// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit.modules.chat): group chat helpers.
package com.tencent.qcloud.tim.uikit.modules.chat;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

/**
 * Only sendTipsMessage is here, while TUIKit's class also creates groups, for example with
 * createGroupChat.
 */
public class GroupChatManagerKit {
    private static final GroupChatManagerKit INSTANCE = new GroupChatManagerKit();

    public static GroupChatManagerKit getInstance() {
        return INSTANCE;
    }

    /** Sends a tip (e.g. "group_create") into a group conversation. */
    public static void sendTipsMessage(TIMConversation conversation, TIMMessage message, final IUIKitCallBack callBack) {
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            public void onError(int code, String desc) {
                if (callBack != null) callBack.onError("GroupChatManagerKit", code, desc);
            }

            public void onSuccess(TIMMessage m) {
                if (callBack != null) callBack.onSuccess(m);
            }
        });
    }
}
