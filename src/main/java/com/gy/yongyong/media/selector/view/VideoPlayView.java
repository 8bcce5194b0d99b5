/*
 * Plays one video from a path into a SurfaceView, with fading top and bottom control bars, a seek
 * bar, and elapsed and total time labels. setDataSource and setLooping must be called before the
 * surface is created, because the MediaPlayer is built, configured and prepared asynchronously
 * inside surfaceCreated; onPrepared then sizes the view and calls start. playPosition is the
 * shared resume point: it is saved on pause, on surface destruction and on seek, and start replays
 * it. Two Timers post work to a main-looper Handler: one refreshes the labels and progress every
 * 500 ms, and the other hides the controls after 3 s. Audio focus is requested on each start and
 * abandoned on pause, on completion and on release.
 */
package com.gy.yongyong.media.selector.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gy.yongyong.media.selector.R;
import com.gy.yongyong.media.selector.statusBar.StatusBarUtil;
import com.gy.yongyong.media.selector.tool.ScreenUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayView extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private String TAG = VideoPlayView.class.getName();
    private String path;
    private boolean isLooping;                                                                                                      //循环
    /**
     * Milliseconds to resume from. While it is 0, start does not seek; it is reset to 0 when
     * playback completes.
     */
    private int playPosition;                                                                                                       //播放位置
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private ImageView playIcon;

    private RelativeLayout topBackground;
    private LinearLayout closeBackground;
    private SurfaceView surfaceView;
    private LinearLayout bottomBackground;

    private SeekBar seekBar;
    private TextView playText;
    private TextView totalText;

    /**
     * Timer for the one-shot hide of the control bars. It is non-null only while a hide is
     * pending, and destroyControllerTask clears it.
     */
    private Timer timerController;
    private TimerTask taskController;
    private Timer timerVideoTime;                                                                                                   //时间线程
    private TimerTask taskVideoTimer;

    /**
     * The constructor casts its context to Activity, so inflating this view with any other kind of
     * context throws ClassCastException.
     */
    private Activity activity;
    /**
     * requestAudioFocus fetches this lazily, and pause and release set it back to null after
     * abandoning focus.
     */
    private AudioManager mAudioManager;

    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {   //声音焦点监听
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Regaining focus resumes through start, which also toggles the control bars. The
                // three loss cases leave playback as it is.
                case AudioManager.AUDIOFOCUS_GAIN: {
                    start();
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS: {
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                    break;
                }
            }
        }
    };

    /**
     * Static, so every instance shares it. Timer threads use it to move UI updates onto the main
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
    };

    public VideoPlayView(Context context) {
        super(context);
        activity = (Activity) context;
        initView();
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        initView();
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
        initView();
    }

    /**
     * Inflates the layout, makes both bars fully transparent, wires the seek and click listeners,
     * then registers the surface callback that builds the player.
     */
    private void initView() {
        inflate(getContext(), R.layout.video_play_view, this);
        topBackground = (RelativeLayout) findViewById(R.id.video_play_top);
        closeBackground = (LinearLayout) findViewById(R.id.media_play_close);
        surfaceView = (SurfaceView) findViewById(R.id.video_surfaceView);
        bottomBackground = (LinearLayout) findViewById(R.id.video_play_bottom);
        seekBar = (SeekBar) findViewById(R.id.video_play_bottom_seek_bar);
        playText = (TextView) findViewById(R.id.video_play_bottom_play);
        totalText = (TextView) findViewById(R.id.video_play_bottom_total);
        playIcon = (ImageView) findViewById(R.id.video_surfaceView_play);
        // Only alpha is set here, not visibility, so whether the first tap shows or hides the bars
        // depends on the bottom bar's visibility in the layout.
        topBackground.setAlpha(0);
        bottomBackground.setAlpha(0);
        seekBar.setOnSeekBarChangeListener(this);
        surfaceView.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        initPlay();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The play icon starts playback, and tapping the video surface toggles the control bars.
        if (id == R.id.video_surfaceView_play) {
            start();
        } else if (id == R.id.video_surfaceView) {
            initControllerTask();
        }
    }

    /**
     * Changes this view's existing layout params object in place: width becomes the full screen
     * width and height becomes the given pixel value.
     */
    private ViewGroup.LayoutParams LayoutParams(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        layoutParams.width = screenWidth;
        layoutParams.height = height;
        return layoutParams;
    }

    private void initPlay() {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A surface can be created again after it was destroyed, so any earlier player is
                // released and a fresh one is built. The resume point carries over in
                // playPosition.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDisplay(holder);
                mediaPlayer.setLooping(isLooping);                                                                                    //循环播放
                mediaPlayer.setScreenOnWhilePlaying(true);                                                                            //播放时保持屏幕常亮
                try {
                    // If the path cannot be opened, the player is dropped before any listener is
                    // attached. start and pause then do nothing to playback until the surface is
                    // created again.
                    mediaPlayer.setDataSource(path);
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    return;
                }
                // This returns at once. The onPrepared listener registered below finishes the
                // setup and starts playback.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {         //播放完成
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Resetting the resume point makes the next start play from the beginning
                        // instead of seeking to the end.
                        playPosition = 0;
                        playIcon.setVisibility(View.VISIBLE);
                        if (mAudioManager != null) {
                            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
                        }
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {             //播放准备就绪
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Seek bar units are milliseconds, the same scale as getCurrentPosition
                        // and the playPosition values later passed to seekTo.
                        seekBar.setMax(mediaPlayer.getDuration());                                    //设置总时间
                        playText.setText("" + longTimeToStr(mediaPlayer.getCurrentPosition()));
                        totalText.setText("" + longTimeToStr(mediaPlayer.getDuration()));
                        // A video under 800 pixels tall resizes the view to screen width by the
                        // video's pixel height; taller videos keep the layout's size. For example,
                        // a 640x360 video makes the view screenWidth by 360.
                        if (mediaPlayer.getVideoHeight() < 800) {
                            setLayoutParams(LayoutParams(mediaPlayer.getVideoHeight()));
                        }
                        start();
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {                    //播放异常
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Only code -38 is reported as handled. Any other code returns false,
                        // which lets MediaPlayer go on to call the completion listener.
                        return what == -38;
                    }
                });
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {  //网络缓冲监听
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // Turns the buffered percentage into the seek bar's millisecond scale: 40%
                        // of a 120000 ms video gives secondary progress 48000.
                        int playTime = mp.getDuration() * percent / 100;
                        seekBar.setSecondaryProgress(playTime);
                    }
                });
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    // The position is saved before pausing so that the new player from the next
                    // surfaceCreated can resume here through onPrepared and start.
                    playPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                }
            }
        });
    }

    /**
     * Only surfaceCreated reads this, so setting it after the player is built has no effect on the
     * current playback.
     */
    public void setDataSource(String path) {
        this.path = path;
    }

    /**
     * Like the path, this is applied only when surfaceCreated builds the player.
     */
    public void setLooping(boolean isLooping) {
        this.isLooping = isLooping;
    }

    public void setCloseOnClickListener(OnClickListener listener) {
        closeBackground.setOnClickListener(listener);
    }

    /**
     * Seeks to playPosition when it is nonzero, hides the play icon, restarts the refresh timer
     * and takes audio focus before starting. initControllerTask runs even when already playing or
     * when there is no player, so calling start while the bars are visible hides them.
     */
    public void start() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                if (playPosition != 0) {
                    mediaPlayer.seekTo(playPosition);
                }
                if (playIcon.getVisibility() == VISIBLE) {
                    playIcon.setVisibility(GONE);
                }
                initTimeTask();
                requestAudioFocus();
                mediaPlayer.start();
            }
        }
        initControllerTask();
    }

    /**
     * The position is saved and the play icon shown only if the player was actually playing. Focus
     * is abandoned in every case.
     */
    public void pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                playPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                playIcon.setVisibility(VISIBLE);
            }
        }
        // The manager is dropped after abandoning focus, so requestAudioFocus fetches it again on
        // the next start().
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
            mAudioManager = null;
        }
    }

    /**
     * After this, start and pause leave playback untouched until surfaceCreated builds a new
     * player.
     */
    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        destroyTimeTask();
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
            mAudioManager = null;
        }
    }

    /**
     * Cancels any existing refresh timer first, so at most one runs at a time. Each tick runs on
     * the main thread, where the player may already have been released, which is why it checks for
     * null.
     */
    private void initTimeTask() {
        destroyTimeTask();
        timerVideoTime = new Timer();
        taskVideoTimer = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer == null) {
                            return;
                        }
                        playText.setText("" + longTimeToStr(mediaPlayer.getCurrentPosition()));  //设置当前播放时间
                        totalText.setText("" + longTimeToStr(mediaPlayer.getDuration()));        //设置视频的总时间
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());                              //进度条
                    }
                });
            }
        };
        // Runs the first refresh at once, then every 500 ms.
        timerVideoTime.schedule(taskVideoTimer, 0, 500);
    }

    /**
     * Toggles the bars by checking only the bottom bar's visibility. If it is GONE, this shows the
     * bars, schedules a hide after 3000 ms and restarts the refresh timer; otherwise it hides them
     * at once. Hiding also stops the refresh timer, so the labels and progress only update while
     * the bars are visible.
     */
    private void initControllerTask() {
        if (bottomBackground.getVisibility() == GONE) {           //显示底部
            timerController = new Timer();
            taskController = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the main thread through the handler, so it passes true
                            // and hides the bars directly.
                            destroyControllerTask(true);          //隐藏底部
                        }
                    });
                }
            };
            timerController.schedule(taskController, 3000);
            initTimeTask();
            showController();
        } else {
            destroyControllerTask(true);                          //隐藏底部
        }
    }

    /**
     * The flag only decides whether the hide runs now or is posted to the main looper. Both the
     * hide timer and the refresh timer are cancelled and cleared either way.
     */
    private void destroyControllerTask(boolean isMainThread) {
        if (isMainThread) {
            hideController();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideController();
                }
            });
        }
        if (timerController != null && taskController != null) {
            timerController.cancel();
            taskController.cancel();
            timerController = null;
            taskController = null;
        }
        destroyTimeTask();
    }

    /**
     * Does nothing when no refresh timer exists, so callers can call it repeatedly.
     */
    private void destroyTimeTask() {
        if (timerVideoTime != null && taskVideoTimer != null) {
            timerVideoTime.cancel();
            taskVideoTimer.cancel();
            timerVideoTime = null;
            taskVideoTimer = null;
        }
    }

    private void showController() {
        StatusBarUtil.setRootViewFitsSystemWindows(activity, true);                                      //对齐方式必须设置为True获取高度才准确
        StatusBarUtil.setStatusBarColor(activity, R.color.selector_translucent4);                         //透明度
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin equals the status bar height, which places the top bar just below the
        // status bar.
        params.setMargins(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
        topBackground.setLayoutParams(params);
        topBackground.setVisibility(VISIBLE);
        topBackground.animate().alpha(1).setDuration(500).setListener(null);
        bottomBackground.setVisibility(VISIBLE);
        bottomBackground.animate().alpha(1).setDuration(500).setListener(null);
    }

    private void hideController() {
        // A bar becomes GONE only when its 500 ms fade ends. A tap during the fade still sees it
        // VISIBLE, so the tap hides the bars again instead of showing them.
        if (bottomBackground.getVisibility() == VISIBLE) {
            bottomBackground.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomBackground.setVisibility(GONE);
                }
            });
        }
        if (topBackground.getVisibility() == VISIBLE) {
            topBackground.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    topBackground.setVisibility(GONE);
                    // After the top bar has faded out, the root stops fitting system windows and
                    // the status bar goes back to translucent, undoing showController's settings.
                    StatusBarUtil.setRootViewFitsSystemWindows(activity, false);
                    StatusBarUtil.setTranslucentStatus(activity);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
                    topBackground.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * Asks for transient focus on the music stream each time playback starts.
     */
    private void requestAudioFocus() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This fires for both user drags and the timer's setProgress calls, so the elapsed label
        // follows the thumb while dragging.
        playText.setText("" + longTimeToStr(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Keeps the seek target at least 5000 ms before the end. With a 60000 ms video, releasing
        // at 58000 seeks to 55000 and releasing at 30000 seeks to 30000; a paused video then
        // starts playing.
        int maxTime = seekBar.getMax() - 5000;
        if (seekBar.getProgress() < maxTime) {
            playPosition = seekBar.getProgress();
        } else {
            playPosition = maxTime;
        }
        mediaPlayer.seekTo(playPosition);
        if (!mediaPlayer.isPlaying()) {
            start();
        }
    }

    // 毫秒转为 mm:ss，满一小时为 hh:mm:ss
    private String longTimeToStr(long time) {
        // Input is milliseconds. 3725000 gives 1 hour, 2 minutes and 5 seconds and returns
        // 01:02:05, while 65000 returns 01:05.
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        long hour = time / hh;
        long minute = (time - hh * hour) / mi;
        long second = (time - hh * hour - mi * minute) / ss;
        String strHour = hour < 10 ? "0" + hour : "" + hour;
        String strMinute = minute < 10 ? "0" + minute : "" + minute;
        String strSecond = second < 10 ? "0" + second : "" + second;
        if (hour > 0) {
            return strHour + ":" + strMinute + ":" + strSecond;
        }
        return strMinute + ":" + strSecond;
    }
}
