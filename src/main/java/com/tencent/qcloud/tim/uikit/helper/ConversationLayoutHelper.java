/*
 * Keeps one static reference to the conversation list layout and uses it to insert or remove the
 * item at the top of the list. customizeConversation must run first: it stores the layout, sets
 * item text sizes and icon options, and registers an attach listener that keeps the reference
 * current. addConversation and removeConversation flip a shared flag in Vo, so each one acts only
 * after the other has run.
 */
package com.tencent.qcloud.tim.uikit.helper;

import android.view.View;

import com.elnero.commonality.Vo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

public class ConversationLayoutHelper {

    /**
     * Null until customizeConversation runs and again after the stored layout detaches; the
     * instance methods do nothing while it is null.
     */
    private static ConversationLayout listLayout;

    /**
     * 可以根据业务需求自定义会话列表属性，也可以不调用
     */
    public static void customizeConversation(ConversationLayout layout) {
        listLayout = layout;
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listLayout = (ConversationLayout) v;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Clears only when the detaching view is the stored one, so a layout attached
                // later is not dropped by an older one detaching.
                if (listLayout == v) {
                    listLayout = null;
                }
            }
        });
        ConversationListLayout layout1 = listLayout.getConversationList();
        layout1.setItemTopTextSize(16);
        layout1.setItemBottomTextSize(12);
        layout1.setItemDateTextSize(10);
        layout1.enableItemRoundIcon(false);
        layout1.disableItemUnreadDot(false);
    }

    /**
     * Returns a new object on each call; all state is static, so every instance acts on the same
     * layout.
     */
    public static ConversationLayoutHelper getInstance(){
        return new ConversationLayoutHelper();
    }

    public void addConversation(ConversationInfo conversationInfo){
        // Inserts at position 0 and sets the flag false, so a second call does nothing until
        // removeConversation has run.
        if(listLayout!=null && Vo.isIsAddConversation()){
            Vo.setIsAddConversation(false);
            listLayout.addConversationInfo(0 , conversationInfo);
        }
    }

    public void removeConversation(){
        // Removes position 0 only while the flag is false, that is after an insert, then sets it
        // back to true.
        if(listLayout!=null && !Vo.isIsAddConversation()){
            Vo.setIsAddConversation(true);
            listLayout.removeConversationInfo(0);
        }
    }
}
