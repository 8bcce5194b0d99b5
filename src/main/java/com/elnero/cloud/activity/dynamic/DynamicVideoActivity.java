/*
 * Video variant, model type 4: binds the video layout, loads a thumbnail from the first URL, sets
 * the player up with that URL and starts it at once. Back presses go to the player first, and
 * every video is released on pause and on destroy.
 */
package com.elnero.cloud.activity.dynamic;

import com.elnero.cloud.R;
import com.elnero.commonality.glide.GlideUtils;

import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * 广场视频详情（extras：int id）
 */
public class DynamicVideoActivity extends DynamicDetailsBaseActivity {

    private JCVideoPlayerStandard jcVideoPlayerStandard;

    @Override
    protected int getModelType() {
        return 4;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.video_details);
        initBar(findViewById(R.id.close_video_details), findViewById(R.id.video_details_edit));
        titleText = findViewById(R.id.video_detail_name);
        contentText = findViewById(R.id.video_detail_intro);
        bottomView = findViewById(R.id.video_details_insert);
        jcVideoPlayerStandard = findViewById(R.id.videoplayer);
        commentView = findViewById(R.id.video_details_comment_view);
    }

    @Override
    protected void showMedia(List<String> uriKey) {
        if (uriKey.size() > 0) {
            // The same first URL serves both as the thumbnail source and, on the next line, as the
            // stream, with 0 as the second argument and an empty title.
            GlideUtils.loadVideo(uriKey.get(0), jcVideoPlayerStandard.thumbImageView);
            jcVideoPlayerStandard.setUp(uriKey.get(0), 0, "");
            jcVideoPlayerStandard.startVideo();
        }
    }

    @Override
    public void onBackPressed() {
        // When backPress returns true the player has handled the press, so the activity stays
        // open.
        if (JCVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is released on pause; showMedia runs only after the detail loads, so the video
        // does not restart on resume.
        JCVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCVideoPlayerStandard.releaseAllVideos();
    }
}
