// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): a custom message row that takes views from outside.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

public interface ICustomMessageViewGroup {
    void addMessageItemView(View view);

    void addMessageContentView(View view);
}
