/*
 * Shows a play icon, a disabled seek bar, a refresh icon and a duration label, and fills the label
 * with the length of the audio at a given URL. setUrl starts an asynchronous prepare on a
 * throwaway MediaPlayer, with this view as its prepared and error listener. onPrepared writes the
 * duration as minutes:seconds and then releases the player; the shown code starts no playback.
 */
package com.elnero.cloud.multimedia.holder.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnero.cloud.multimedia.R;

import java.io.IOException;

public class MultimediaMusicLayout extends LinearLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private ImageView imageView;
    private SeekBar seekBar;
    private ImageView refresh;
    private TextView textView;

    public MultimediaMusicLayout(Context context) {
        super(context);
        initView();
    }

    public MultimediaMusicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MultimediaMusicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.multimedia_music_layout, this);
        imageView = findViewById(R.id.multimedia_music_layout_play);
        seekBar = findViewById(R.id.multimedia_music_layout_bar);
        refresh = findViewById(R.id.multimedia_music_layout_refresh);
        textView = findViewById(R.id.multimedia_music_layout_time);
        // The seek bar stays disabled, so the user cannot drag it.
        seekBar.setEnabled(false);
    }


    public void setUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        getDurationByUrl(url);
    }


    /**
     * Each call creates its own MediaPlayer, and onPrepared releases it once the duration has been
     * read; if the URL cannot be used, the player is released on the error path instead.
     */
    private void getDurationByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(url);
            // 异步准备，完成后在 onPrepared 中读取时长
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
        } catch (IOException e) {
            // An IOException skips the listener registration below, so no callback will release
            // this player and it is released here instead.
            e.printStackTrace();
            mMediaPlayer.release();
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        // A zero duration leaves the label as it was. For example, 125000 ms gives 125 seconds,
        // which shows as "2:5" because the seconds are not zero-padded.
        if (mp.getDuration() != 0) {
            int duration = (mp.getDuration() / 1000);
            String total = (duration / 60) + ":" + (duration % 60);
            textView.setText(total);
        }
        mp.stop();
        mp.release();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.release();
        // Returning true marks the error as handled; only the single code checked here gets true,
        // and the player is released for every code.
        return what == -38;
    }
}
