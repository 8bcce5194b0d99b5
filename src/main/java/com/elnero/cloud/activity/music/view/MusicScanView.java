/*
 * Self-contained list view. It owns the data list, fills it from the device's external audio store
 * when initDate is called, and keeps at most one item selected. The adapter is built in the
 * constructor around the same list, so initDate and the tap handler change that list in place and
 * then ask the adapter to redraw. Nothing is loaded until initDate is called.
 */
package com.elnero.cloud.activity.music.view;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elnero.cloud.activity.music.adapter.MusicScanAdapter;
import com.elnero.cloud.activity.music.bean.MusicBean;
import com.elnero.commonality.modle.OnReturnListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描本机音乐（MediaStore）并列出，点击选中一首（再点取消）
 */
public class MusicScanView extends RecyclerView {

    /**
     * Shared with the adapter by reference, so this list must not be replaced by another list
     * object.
     */
    private List<MusicBean> list = new ArrayList<>();
    private MusicScanAdapter adapter;

    public MusicScanView(Context context) {
        this(context, null);
    }

    public MusicScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        adapter = new MusicScanAdapter(context, list, new OnReturnListener() {
            @Override
            public void onPostDate(int position, int function) {
                // The new state is read before every flag is cleared, so a second tap on the
                // selected item deselects it. Example: with item 1 selected, a tap on item 1 sets
                // select to false and nothing ends up selected; a tap on item 2 sets select to
                // true, clears item 1 and selects item 2.
                boolean select = !list.get(position).isMusicSelect();
                for (MusicBean bean : list) {
                    bean.setMusicSelect(false);
                }
                list.get(position).setMusicSelect(select);
                adapter.notifyDataSetChanged();
            }
        });
        setAdapter(adapter);
    }

    /**
     * 查询本机音频文件
     */
    public void initDate() {
        // Clearing first means a second call reloads the list instead of adding duplicates, and it
        // drops any selection.
        list.clear();
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE};
        // Rows come back sorted by title. The column indexes used below follow the order of
        // projection: 0 title, 1 display name, 2 path, 3 size.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(2);
                // Rows without a file path are skipped, so every bean in the list has a path.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                MusicBean bean = new MusicBean();
                String name = cursor.getString(0);
                // Uses the display name when the title is empty.
                bean.setMusicName(TextUtils.isEmpty(name) ? cursor.getString(1) : name);
                bean.setMusicPath(path);
                bean.setMusicSize(cursor.getLong(3));
                list.add(bean);
            }
            cursor.close();
        }
        // Called even when the query returns null, so an earlier list that was just cleared is
        // drawn as empty.
        adapter.notifyDataSetChanged();
    }

    /**
     * @return 选中的音乐
     */
    public List<MusicBean> getDataSource() {
        // Builds a new list on each call. It holds zero or one bean, because the tap handler keeps
        // at most one item selected.
        List<MusicBean> select = new ArrayList<>();
        for (MusicBean bean : list) {
            if (bean.isMusicSelect()) {
                select.add(bean);
            }
        }
        return select;
    }
}
