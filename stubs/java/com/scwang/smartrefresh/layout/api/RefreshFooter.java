// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.api): the view below the content.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();

    /** Shows a state: "pull", "release", "loading", "done", "failed", "nomore". */
    void onState(String state);
}
