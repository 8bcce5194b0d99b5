// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.api): the view above the content.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    /** Shows a state: "pull", "release", "refreshing", "done", "failed". */
    void onState(String state);
}
