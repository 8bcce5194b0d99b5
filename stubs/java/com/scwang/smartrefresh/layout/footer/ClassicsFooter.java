// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.footer): a text footer.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * Only a centered text, without the arrow and progress icons of the library's ClassicsFooter.
 */
public class ClassicsFooter extends TextView implements RefreshFooter {
    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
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
                setText("释放立即加载");
                break;
            case "loading":
                setText("正在加载...");
                break;
            case "done":
                setText("加载完成");
                break;
            case "failed":
                setText("加载失败");
                break;
            case "nomore":
                setText("没有更多数据了");
                break;
            default:
                setText("上拉加载更多");
        }
    }
}
