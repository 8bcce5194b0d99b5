/*
 * Plays one audio file from a URL inside a small bar with a play/pause button, a restart button, a
 * seek bar and a time label. setDataSource builds the main MediaPlayer and prepares it
 * asynchronously. onPrepared sizes the seek bar to the duration in milliseconds and starts
 * playback; play, pause and release then drive that player while taking or giving up audio focus.
 * While playing, a once-per-second Timer posts through the stored Activity to the UI thread to
 * refresh the time label and seek position. setUrl works apart from all this: it only reads the
 * duration into the label, using a throwaway player.
 */
package com.elnero.cloud.bbs.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnero.cloud.bbs.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class CommunityMusicLayout extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * Set by setDataSource and used only to post timer ticks to the UI thread; play does anything
     * only once setDataSource has created the player, so by then this is set.
     */
    private Activity activity;
    private ImageView startImageView;
    private ImageView refreshImageView;
    private SeekBar seekBar;
    private TextView currentTimeTextView;
    private MediaPlayer mMediaPlayer;
    private SimpleDateFormat format;
    private Timer timer;
    private String networkUrl;
    /**
     * Playback offset in milliseconds that play seeks to when it is above zero; pause, the seek
     * bar and completion update it, and zero means start from the beginning.
     */
    private int currentPosition = 0;
    private AudioManager mAudioManager;//音频聚焦

    public CommunityMusicLayout(Context context) {
        super(context);
        initView();
    }

    public CommunityMusicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommunityMusicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_music_layout, this);
        startImageView = (ImageView) findViewById(R.id.community_music_layout_play);
        seekBar = (SeekBar) findViewById(R.id.community_music_layout_bar);
        refreshImageView = (ImageView) findViewById(R.id.community_music_layout_refresh);
        currentTimeTextView = (TextView) findViewById(R.id.community_music_layout_time);
        // Formatting a millisecond count as a date in UTC yields its minutes and seconds, so 95000
        // ms prints as 01:35; with the local zone, its offset would shift the result.
        format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        startImageView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        refreshImageView.setOnClickListener(this);
        // All controls stay disabled until playback is possible: play enables the play button,
        // onPrepared enables the seek bar, and onCompletion enables the restart button.
        startImageView.setEnabled(false);
        refreshImageView.setEnabled(false);
        seekBar.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.community_music_layout_play) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                pause();
            } else {
                play();
            }
        } else if (v.getId() == R.id.community_music_layout_refresh) {
            // The restart button is enabled only by onCompletion and disabled again in play, so in
            // practice this branch rewinds to zero and starts over.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                pause();
            } else if (mMediaPlayer != null) {
                currentPosition = 0;
                play();
            }
        }
    }

    public void setUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        getDurationByUrl(url);
    }

    private void getDurationByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A separate player used only to read the duration. It stops and releases itself once
        // prepared, or when preparing fails.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp.getDuration() != 0) {
                        // The variable holds whole seconds: 95000 ms gives 95, and the label
                        // becomes 1:35.
                        int minute = mp.getDuration() / 1000;
                        String time = minute / 60 + ":" + minute % 60;
                        currentTimeTextView.setText(time);
                    }
                    // Only the duration is needed, so the player is stopped and released as soon
                    // as it is prepared.
                    mp.stop();
                    mp.release();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks error -38 as handled without releasing; any other error
                    // releases this player and returns false.
                    if (what == -38) {
                        return true;
                    }
                    mp.release();
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
    }

    public void setDataSource(Activity activity, String url) {
        this.activity = activity;
        this.networkUrl = url;
        initMediaPlayer();
    }

    private void initMediaPlayer() {
        if (TextUtils.isEmpty(networkUrl)) {
            return;
        }
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setDataSource(getContext(), Uri.parse(networkUrl));
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
        } catch (IOException e) {
            e.printStackTrace();
            mMediaPlayer.reset();
        }
    }

    public void play() {
        if (mMediaPlayer == null || mMediaPlayer.isPlaying()) {
            return;
        }
        refreshImageView.setEnabled(false);
        startImageView.setEnabled(true);
        startImageView.setImageResource(R.drawable.community_music_play);
        // Focus is requested with this view as the listener, so onAudioFocusChange can later pause
        // or resume this player.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mMediaPlayer.start();
        // start runs before seekTo, so a paused or dragged position takes effect just after
        // playback begins.
        if (currentPosition > 0) {
            mMediaPlayer.seekTo(currentPosition);
        }
        initTimer();
    }

    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            // Saved so that the next play call can seek back to this point.
            currentPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
            startImageView.setImageResource(R.drawable.community_music_stop);
            releaseTimer();
        }
    }

    public void release() {
        if (mMediaPlayer == null) {
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        releaseTimer();
        // reset and then release free the player; nulling the field turns later play, pause and
        // seek calls into no-ops until setDataSource builds a new one.
        mMediaPlayer.reset();
        mMediaPlayer.release();
        mMediaPlayer = null;
        mAudioManager.abandonAudioFocus(this);
    }

    private void initTimer() {
        // java.util.Timer ticks on its own background thread, so each tick hands updateUI to the
        // Activity's UI thread before any view is touched.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(updateUI);
            }

            Runnable updateUI = new Runnable() {
                @Override
                public void run() {
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        currentTimeTextView.setText(format.format(mMediaPlayer.getCurrentPosition()) + "/" + format.format(mMediaPlayer.getDuration()));
                        seekBar.setProgress(mMediaPlayer.getCurrentPosition());
                    } else {
                        // Once playback has stopped, the tick cancels the timer itself; a later
                        // releaseTimer may cancel it again, which Timer ignores.
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                }
            };
        }, 0, 1000);
    }

    private void releaseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in milliseconds because onPrepared set the maximum to the duration; storing
        // it also makes a paused player resume from the dragged point.
        currentPosition = seekBar.getProgress();
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(currentPosition);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Regaining focus resumes playback. A permanent loss pauses and gives focus back,
            // while transient losses, including ones that would allow ducking, only pause.
            case AudioManager.AUDIOFOCUS_GAIN:
                play();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                pause();
                mAudioManager.abandonAudioFocus(this);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pause();
                break;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // MediaPlayer calls onCompletion after an error only when this returns false, so -38 is
        // absorbed while every other error ends in the completion handling.
        if (what == -38) {
            return true;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Shows zero elapsed time against the formatted total, then enables seeking and starts
        // playback at once.
        String time = "00.00/" + format.format(mMediaPlayer.getDuration());
        currentTimeTextView.setText(time);
        seekBar.setMax(mMediaPlayer.getDuration());
        seekBar.setEnabled(true);
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds the stored offset and swaps the controls, so only the restart button works until
        // play runs again.
        currentPosition = 0;
        refreshImageView.setEnabled(true);
        startImageView.setEnabled(false);
        startImageView.setImageResource(R.drawable.community_music_stop);
        releaseTimer();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        //获取当前音乐缓冲百分比
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }
}
