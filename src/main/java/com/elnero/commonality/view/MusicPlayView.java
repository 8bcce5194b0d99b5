/*
 * Plays a single audio source from a URL inside a widget that has a play/pause button, a seek bar
 * and an elapsed/total time label, all backed by one MediaPlayer. setDataSource stores the
 * activity and URL, builds the player and prepares it asynchronously; once prepared, the seek bar
 * is sized to the duration in milliseconds and playback starts. While playing, a Timer refreshes
 * the label and seek bar once a second on the activity's UI thread, and pausing, stopping or
 * completing cancels it. currentPosition is shared by pause, stop, the seek bar and completion so
 * that play() can resume from the right place. Audio focus changes pause or resume playback, and
 * the three change methods route output through the speaker, headset or receiver.
 */
package com.elnero.commonality.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnero.commonality.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class MusicPlayView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private String TAG = MusicPlayView.class.getName();

    private String url;
    private boolean looping = false;
    //记录之前播放位置
    private int currentPosition = 0;
    private ImageView playButton;
    private SeekBar playSeekBar;
    private TextView playText;
    private SimpleDateFormat format;
    //控制定时器刷新进度条
    private Timer timer;
    private Activity activity;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    /**
     * Every kind of focus loss, including the transient and duck-able ones, pauses playback rather
     * than lowering volume, and regaining focus calls play(), which resumes from the position
     * pause() saved.
     */
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                play();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                pause();
                break;
        }
    };

    public MusicPlayView(Context context) {
        super(context);
        initView();
    }

    public MusicPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MusicPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.music_play_view_button) {
            // The toggle is posted on a Handler created here, so it runs half a second after the
            // tap, and whether to pause or play is decided from the player's state at that moment,
            // not at the tap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPlay()) {
                        pause();
                    } else {
                        play();
                    }
                }
            }, 500);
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
        // The seek bar's max is the track duration in milliseconds (set in onPrepared), so the
        // progress value is a playback position in milliseconds.
        setMediaplayerSeekTo(seekBar.getProgress());
    }

    private void initView() {
        inflate(getContext(), R.layout.music_play_view, this);
        playButton = (ImageView) findViewById(R.id.music_play_view_button);
        playSeekBar = (SeekBar) findViewById(R.id.music_play_view_seekBar);
        playText = (TextView) findViewById(R.id.music_play_view_timeText);
        // Formatting in UTC makes a millisecond count read as elapsed time instead of a local
        // clock time, e.g. 83000 ms prints 01:23; only minutes and seconds are printed, so 3723000
        // ms prints 02:03.
        format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The button stays disabled until onPrepared enables it, so taps cannot toggle a player
        // that is not yet ready.
        playButton.setEnabled(false);
        playButton.setOnClickListener(this);
        playSeekBar.setOnSeekBarChangeListener(this);
    }

    //初始化数据
    public void setDataSource(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
        initMediaPlayer();
    }

    //是否重复播放
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    private void initMediaPlayer() {
        // With no URL set, no player is created, which makes play() return early as well.
        if (TextUtils.isEmpty(url)) return;
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setLooping(looping);
            mMediaPlayer.setDataSource(getContext(), Uri.parse(url));
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    String timr = "00.00/" + format.format(mMediaPlayer.getDuration());
                    // The seek bar range is set to the duration so progress and secondary progress
                    // can be given directly in milliseconds.
                    playSeekBar.setMax(mMediaPlayer.getDuration());
                    playText.setText(timr);
                    playButton.setEnabled(true);
                    play();
                }
            });
            mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // The buffered percentage becomes a seek bar position; the multiplication is
                    // done in long so it cannot overflow, e.g. percent 50 with max 240000 gives
                    // 120000.
                    playSeekBar.setSecondaryProgress((int) ((long) percent * playSeekBar.getMax() / 100));
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resetting the saved position makes the next play() start from the beginning
                    // instead of seeking to the last paused point.
                    currentPosition = 0;
                    playButton.setImageResource(R.drawable.voice_start_icon);
                    releaseTimer();
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks error -38 as handled; any other error returns false,
                    // which makes MediaPlayer go on to call the completion listener above.
                    if (what == -38) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // setDataSource failed after the player was created, so it is released and the field
            // cleared; a later play() will try building it again from the same URL.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

    }

    //播放
    public void play() {
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }
        // Also guards against starting twice, which would otherwise request focus again and start
        // a second timer.
        if (mMediaPlayer == null || mMediaPlayer.isPlaying()) return;
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        mMediaPlayer.start();
        // The saved position is applied after start(); it is non-zero only after a pause, stop or
        // seek-bar drag, and completion resets it to 0.
        if (currentPosition > 0) {
            mMediaPlayer.seekTo(currentPosition);
        }
        // initTimer posts through activity, so playback must have been set up by setDataSource,
        // which is the only place activity is assigned.
        initTimer();
        playButton.setImageResource(R.drawable.voice_stop_icon);
    }

    //暂停
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            // The position is captured before pausing so play() can seek back to it.
            currentPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
            releaseTimer();
            playButton.setImageResource(R.drawable.voice_start_icon);
        }
    }

    public void stop() {
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) return;
        currentPosition = mMediaPlayer.getCurrentPosition();
        // paused, not stopped: a stopped player needs prepare() again, and play() resumes with start()
        mMediaPlayer.pause();
        playButton.setImageResource(R.drawable.voice_start_icon);
        releaseTimer();
    }

    public boolean isPlay() {
        if (mMediaPlayer == null) return false;
        return mMediaPlayer.isPlaying();
    }

    private void setMediaplayerSeekTo(int current) {
        // The position is stored even when no player exists, so the next play() seeks to it.
        currentPosition = current;
        if(mMediaPlayer!=null){
            mMediaPlayer.seekTo(current);
        }
    }

    public void release() {
        if (mMediaPlayer == null) return;
        if (mMediaPlayer.isPlaying()) {
            stop();
        }
        // Focus is abandoned before the player is freed so that no focus callback reaches a player
        // that is being released; afterwards play() rebuilds the player from the stored URL.
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        releaseTimer();
        mMediaPlayer.reset();
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    private void initTimer() {
        timer = new Timer();
        // The task starts at once and repeats every 1000 ms on the timer's background thread,
        // handing the view update to the UI thread.
        timer.schedule(new TimerTask() {
            Runnable updateUI = new Runnable() {
                @Override
                public void run() {
                    // Once the player is no longer playing, the task cancels its own timer, so a
                    // timer outlives playback by at most one tick.
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        playText.setText(format.format(mMediaPlayer.getCurrentPosition()) + "/" + format.format(mMediaPlayer.getDuration()));
                        playSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                    } else {
                        if (timer != null)
                            timer.cancel();
                    }
                }
            };

            @Override
            public void run() {
                activity.runOnUiThread(updateUI);
            }
        }, 0, 1000);
    }

    private void releaseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void changeToSpeaker() {
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(true);
    }

    public void changeToHeadset() {
        mAudioManager.setSpeakerphoneOn(false);
    }

    public void changeToReceiver() {
        mAudioManager.setSpeakerphoneOn(false);
        // Pre-Honeycomb devices lack MODE_IN_COMMUNICATION, so MODE_IN_CALL is used there instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }
}
