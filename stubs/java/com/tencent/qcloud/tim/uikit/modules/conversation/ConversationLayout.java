// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit.modules.conversation): the conversation list screen: a title bar
// and the list, kept current from ConversationManagerKit while attached.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

public class ConversationLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final ConversationListLayout list;
    private final Runnable reload = new Runnable() {
        public void run() {
            loadConversation();
        }
    };

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.tuikit_conversation_layout, this);
        titleBar = findViewById(R.id.conversation_title);
        list = findViewById(R.id.conversation_list);
    }

    /** Title "消息", no side buttons, and the conversations loaded. */
    public void initDefault() {
        titleBar.setTitle("消息", ITitleBarLayout.POSITION.MIDDLE);
        titleBar.getLeftGroup().setVisibility(GONE);
        titleBar.getRightGroup().setVisibility(GONE);
        ConversationManagerKit.getInstance().addChangeListener(reload);
        loadConversation();
    }

    /**
     * In this stub the list is filled synchronously from getConversations, while TUIKit loads
     * conversations through ConversationManagerKit with a callback.
     */
    public void loadConversation() {
        list.setConversations(ConversationManagerKit.getInstance().getConversations());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ConversationManagerKit.getInstance().addChangeListener(reload);
    }

    @Override
    protected void onDetachedFromWindow() {
        ConversationManagerKit.getInstance().removeChangeListener(reload);
        super.onDetachedFromWindow();
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public ConversationListLayout getConversationList() {
        return list;
    }

    public void addConversationInfo(int index, ConversationInfo info) {
        list.addConversationInfo(index, info);
    }

    public void removeConversationInfo(int index) {
        list.removeConversationInfo(index);
    }
}
