/*
 * Binds a video entity to one row. It fills the top and bottom bars, the title and the formatted
 * time, and loads a cover image with Glide from the first key. The cover is a video frame, and the
 * ImageView is cleared when there is no key. The top bar's right action reports code 101 to the
 * adapter's listener.
 */
package com.elnero.cloud.multimedia.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnero.cloud.multimedia.MultimediaKit;
import com.elnero.cloud.multimedia.R;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;
import com.elnero.cloud.multimedia.holder.view.MultimediaBottomLayout;
import com.elnero.cloud.multimedia.holder.view.MultimediaTopLayout;
import com.elnero.commonality.utils.DateUtil;

/**
 * 视频多媒体
 */

public class MultimediaVideoViewHolder extends MultimediaBaseViewHolder {

    //顶部布局
    private MultimediaTopLayout topLayout;

    //底部布局
    private MultimediaBottomLayout bottomLayout;

    //标题
    private TextView title;

    //时间
    private TextView data;

    //视频封面
    private ImageView thumbnail;

    /**
     * Child views are found once per holder, so each bind only sets data.
     */
    public MultimediaVideoViewHolder(View itemView) {
        super(itemView);
        topLayout = (MultimediaTopLayout) contentView.findViewById(R.id.video_top_layout);
        bottomLayout = (MultimediaBottomLayout) contentView.findViewById(R.id.video_bottom_layout);
        title = (TextView) contentView.findViewById(R.id.video_title);
        data = (TextView) contentView.findViewById(R.id.video_data);
        thumbnail = (ImageView) contentView.findViewById(R.id.video_thumbnail);
    }

    @Override
    public void layoutViews(final MultimediaEntity entity, final int position) {

        topLayout.setDataSource(entity);

        bottomLayout.setDataSource(entity);

        title.setText(entity.getTitle());

        data.setText(DateUtil.longToMinute(entity.getCreated_at()));

        // Glide's frame option takes microseconds, so 1000000 asks for the frame one second in.
        // thumbnail(0.1f) first shows a load at 10% size, and the same drawable serves as both
        // placeholder and error image.
        if (entity.getUriKey() != null && entity.getUriKey().size() != 0) {
            //封面取视频的帧
            Glide.with(MultimediaKit.getContext())
                    .load(entity.getUriKey().get(0))
                    .thumbnail(0.1f)
                    .apply(new RequestOptions()
                            .frame(1000000)
                            .placeholder(com.elnero.commonality.R.drawable.loader_error)
                            .error(com.elnero.commonality.R.drawable.loader_error))
                    .into(thumbnail);
        } else {
            // Clearing cancels any pending load on this recycled ImageView, so an earlier row's
            // cover cannot arrive late. Setting null then drops the image already shown.
            Glide.with(MultimediaKit.getContext()).clear(thumbnail);
            thumbnail.setImageDrawable(null);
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
