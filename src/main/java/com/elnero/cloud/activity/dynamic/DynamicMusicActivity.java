/*
 * Music variant, model type 3: binds the music layout, gives the first media URL to MusicPlayView,
 * stops playback when the screen pauses and releases the player on destroy.
 */
package com.elnero.cloud.activity.dynamic;

import com.elnero.cloud.R;
import com.elnero.commonality.view.MusicPlayView;

import java.util.List;

/**
 * 广场音乐详情（extras：int id）
 */
public class DynamicMusicActivity extends DynamicDetailsBaseActivity {

    private MusicPlayView musicPlayView;

    @Override
    protected int getModelType() {
        return 3;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.music_details);
        initBar(findViewById(R.id.close_music_details), findViewById(R.id.music_details_edit));
        titleText = findViewById(R.id.music_details_musicName);
        contentText = findViewById(R.id.music_details_musicIntro);
        musicPlayView = findViewById(R.id.music_details_music_play);
        commentView = findViewById(R.id.music_details_comment_view);
        bottomView = findViewById(R.id.music_details_bottom_view);
    }

    @Override
    protected void showMedia(List<String> uriKey) {
        // Only the first URL is played; with an empty list the player gets no source.
        if (uriKey.size() > 0) {
            musicPlayView.setDataSource(this, uriKey.get(0));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause ends audio once the screen leaves the foreground; nothing here
        // restarts it on resume.
        musicPlayView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released after super.onDestroy, and it is not used again afterwards.
        musicPlayView.release();
    }
}
