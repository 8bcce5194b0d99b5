// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit.base): a title bar with left, middle and right parts.
package com.tencent.qcloud.tim.uikit.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public interface ITitleBarLayout {
    enum POSITION {
        LEFT, MIDDLE, RIGHT
    }

    void setTitle(String title, POSITION position);

    TextView getLeftTitle();

    TextView getMiddleTitle();

    TextView getRightTitle();

    ImageView getLeftIcon();

    ImageView getRightIcon();

    void setOnLeftClickListener(View.OnClickListener listener);

    void setOnRightClickListener(View.OnClickListener listener);
}
