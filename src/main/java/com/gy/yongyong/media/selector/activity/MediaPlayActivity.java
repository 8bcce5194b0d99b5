/*
 * Plays one video for the life of the page: onCreate reads the entity, checks it, hands its path
 * to VideoPlayView and wires the close button to finish(). After that, playback follows the page's
 * lifecycle, pausing in onPause and releasing the view in onDestroy.
 */
package com.gy.yongyong.media.selector.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.gy.yongyong.media.selector.R;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.gy.yongyong.media.selector.tool.ToastUtil;
import com.gy.yongyong.media.selector.view.VideoPlayView;

/**
 * 视频播放页面: plays the picked video (extra "bean", a MediaEntity) in a VideoPlayView.
 */
public class MediaPlayActivity extends AppCompatActivity {
    private VideoPlayView videoPlayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_play_activity);
        // The view is looked up before the extra is checked, so the field is set even when the
        // page finishes at once and onPause and onDestroy still run.
        videoPlayView = (VideoPlayView) findViewById(R.id.media_play_view);
        MediaEntity bean = (MediaEntity) getIntent().getSerializableExtra("bean");
        if (bean == null || bean.getPath() == null) {
            ToastUtil.shortToast("视频不存在");
            finish();
            return;
        }
        videoPlayView.setDataSource(bean.getPath());
        videoPlayView.setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayView.release();
    }
}
