/*
 * Drop-down popup that lists media folders in a vertical RecyclerView. The constructor inflates
 * the layout and wires the list to a PopWindowFolderAdapter. setDateSource and setFolderListener
 * simply forward to that adapter, and showPopWindow opens the window below an anchor view.
 */
package com.gy.yongyong.media.selector.tool;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.gy.yongyong.media.selector.R;
import com.gy.yongyong.media.selector.adapter.PopWindowFolderAdapter;
import com.gy.yongyong.media.selector.entity.MediaFolderEntity;

import java.util.List;

/**
 * 描述：自定义类-选择文件夹pop
 */

public class CustomPopupWindow extends PopupWindow {

    private PopWindowFolderAdapter adapter;
    private RecyclerView recyclerView;

    public CustomPopupWindow(Context context) {
        super(context);

        View view = View.inflate(context, R.layout.media_selector_pop_window, null);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty ColorDrawable background, together with focusable and outside-touchable, lets a
        // tap outside the window dismiss it.
        this.setBackgroundDrawable(new ColorDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        // 设置弹出窗体的动画效果
        this.setAnimationStyle(R.style.pop_window_style);
        update();
        setContentView(view);

        recyclerView = view.findViewById(R.id.media_selector_pop_window_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new PopWindowFolderAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    public void showPopWindow(View v) {
        // Anchored directly under v with no x or y offset.
        showAsDropDown(v, 0, 0, Gravity.TOP);
    }

    public void setDateSource(List<MediaFolderEntity> imageFolders) {
        adapter.setDateSource(imageFolders);
    }

    public void setFolderListener(PopWindowFolderAdapter.OnPopWindowFolderListener folderListener) {
        adapter.setFolderListener(folderListener);
    }
}
