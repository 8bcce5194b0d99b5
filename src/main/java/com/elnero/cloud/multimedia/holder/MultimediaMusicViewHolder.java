/*
 * Binds a music entity to one row. It fills the top and bottom bars, the title and the formatted
 * time, and passes the first key to the music layout as its url. The top bar's right action
 * reports code 101, the entity and the row position to the adapter's listener.
 */
package com.elnero.cloud.multimedia.holder;

import android.view.View;
import android.widget.TextView;

import com.elnero.cloud.multimedia.R;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;
import com.elnero.cloud.multimedia.holder.view.MultimediaBottomLayout;
import com.elnero.cloud.multimedia.holder.view.MultimediaMusicLayout;
import com.elnero.cloud.multimedia.holder.view.MultimediaTopLayout;
import com.elnero.commonality.utils.DateUtil;

/**
 * 音乐多媒体
 */

public class MultimediaMusicViewHolder extends MultimediaBaseViewHolder {

    //顶部布局
    private MultimediaTopLayout topLayout;

    //底部布局
    private MultimediaBottomLayout bottomLayout;

    //标题
    private TextView title;

    //时间
    private TextView data;

    //音乐布局
    private MultimediaMusicLayout musicLayout;

    /**
     * All child views are found once here, so layoutViews only sets data on them.
     */
    public MultimediaMusicViewHolder(View itemView) {
        super(itemView);
        topLayout = (MultimediaTopLayout) contentView.findViewById(R.id.music_multimedia_top);
        title = (TextView) contentView.findViewById(R.id.music_multimedia_title);
        data = (TextView) contentView.findViewById(R.id.music_multimedia_data);
        musicLayout = (MultimediaMusicLayout) contentView.findViewById(R.id.music_multimedia_music);
        bottomLayout = (MultimediaBottomLayout) contentView.findViewById(R.id.music_multimedia_bottom);
    }

    @Override
    public void layoutViews(final MultimediaEntity entity, final int position) {

        topLayout.setDataSource(entity);

        bottomLayout.setDataSource(entity);

        title.setText(entity.getTitle());

        data.setText(DateUtil.longToMinute(entity.getCreated_at()));

        // Only the first key is used as the music source. With a null or empty list setUrl is not
        // called at all.
        if (entity.getUriKey() != null && entity.getUriKey().size() != 0) {
            musicLayout.setUrl(entity.getUriKey().get(0));
        }

        // This runs only when an adapter with a listener is present. A click sends action code 101
        // with the entity and position captured at bind.
        if (mAdapter != null && mAdapter.getListener() != null) {
            topLayout.setOnRightOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.getListener().onItemClick(101, entity, position);
                }
            });
        }
    }
}
