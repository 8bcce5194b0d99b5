/*
 * Binds a video row: the title, an optional author line and a thumbnail that Glide decodes from
 * one frame of the entity's first URI key. Glide is given the application context from
 * CommunityKit, so these loads follow the application's lifecycle rather than an activity's.
 */
package com.elnero.cloud.activity.family.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnero.cloud.R;
import com.elnero.cloud.activity.family.bean.FamilyMultimediaEntity;
import com.elnero.cloud.bbs.CommunityKit;

public class FamilyMultimediaVideoHolder extends FamilyMultimediaBaseHolder {

    private ImageView thumbnail;
    private TextView titleTextView;
    private TextView authorTextView;
    private LinearLayout authorBg;

    public FamilyMultimediaVideoHolder(View itemView) {
        super(itemView);
        titleTextView = (TextView) contentView.findViewById(R.id.family_video_multimedia_title);
        thumbnail = (ImageView) contentView.findViewById(R.id.family_video_multimedia_thumbnail);
        authorTextView = (TextView) contentView.findViewById(R.id.family_video_multimedia_author);
        authorBg = (LinearLayout) contentView.findViewById(R.id.family_video_multimedia_author_bg);
    }

    @Override
    public void setDataSource(int position, final FamilyMultimediaEntity entity) {

        // Concatenating with an empty string shows a null title as the text "null".
        titleTextView.setText("" + entity.getTitle());

        if (TextUtils.isEmpty(entity.getUserInfo())) {
            authorBg.setVisibility(View.GONE);
        } else {
            authorBg.setVisibility(View.VISIBLE);
            authorTextView.setText("添加者：" + entity.getUserInfo());
        }

        // With no keys no load is started; any earlier load is cleared and the placeholder is shown.
        if (entity.getUriKey() == null || entity.getUriKey().size() == 0) {
            // Clearing cancels any load started by an earlier bind of this reused view, so a late
            // result cannot replace the error drawable set next.
            Glide.with(CommunityKit.getAppContext()).clear(thumbnail);
            thumbnail.setImageResource(R.drawable.loader_error);
            return;
        }
        // Keys after the first are ignored. thumbnail(0.1f) first shows a copy at a tenth of the
        // size; error and placeholder use the same drawable, so a failed load looks the same as a
        // pending one, and AUTOMATIC leaves the choice of what to keep in the disk cache to Glide.
        String url = entity.getUriKey().get(0);

        // thumbnail taken from the video frame at 1 second (microseconds)
        Glide.with(CommunityKit.getAppContext()).
                load(url).
                thumbnail(0.1f)
                .error(R.drawable.loader_error)
                .placeholder(R.drawable.loader_error)
                .frame(1000000L)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(thumbnail);
    }
}
