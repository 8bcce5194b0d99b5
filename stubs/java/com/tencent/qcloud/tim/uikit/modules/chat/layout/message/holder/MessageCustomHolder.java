// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): a custom message this app has no holder for: its summary.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

public class MessageCustomHolder extends MessageTextHolder implements ICustomMessageViewGroup {
    public MessageCustomHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void addMessageItemView(View view) {
        if (view != null) {
            msgContentFrame.removeAllViews();
            msgContentFrame.addView(view);
        }
    }

    @Override
    public void addMessageContentView(View view) {
        addMessageItemView(view);
    }
}
