// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.header): a text header.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Only a centered text, without the arrow, progress icon and last-update time of the library's
 * ClassicsHeader.
 */
public class ClassicsHeader extends TextView implements RefreshHeader {
    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        onState("pull");
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onState(String state) {
        switch (state) {
            case "release":
                setText("释放立即刷新");
                break;
            case "refreshing":
                setText("正在刷新...");
                break;
            case "done":
                setText("刷新完成");
                break;
            case "failed":
                setText("刷新失败");
                break;
            default:
                setText("下拉可以刷新");
        }
    }
}
