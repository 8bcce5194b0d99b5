/*
 * Wraps a SurfaceView and a MediaPlayer into a video player view with overlay controls, gesture
 * handling and battery, clock and network indicators. setDataSource stores the path, shows the
 * loading overlay and calls initSurfaceView, which builds and prepares a player only once a
 * drawing surface exists; onPrepared then starts playback and shows the controls. The resume point
 * travels in playPosition across pause, surface loss, network loss and seek-bar drags, and start
 * seeks back to it. Full-screen state follows the activity orientation through
 * onConfigurationChanged, and only in that state do scroll gestures change position, stream volume
 * or brightness. Two Timers hide the controls after 5 s and refresh the time labels each second,
 * posting their UI work to the main-looper handler.
 */
package com.elnero.commonality.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnero.commonality.R;
import com.elnero.commonality.utils.NetWorkSpeedUtils;
import com.elnero.commonality.utils.NetworkUtils;
import com.elnero.commonality.video.utils.LuminanceUtils;
import com.elnero.commonality.view.VerticalSeekBar;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, gesture and seek-bar listener, so onClick, onScroll and
 * onStopTrackingTouch work out which view or gesture fired. Every constructor casts the context to
 * Activity, so the view must be created with an Activity context or the cast throws.
 */
public class MySurfaceView extends FrameLayout implements View.OnClickListener, GestureDetector.OnGestureListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so one handler is shared by all instances; Timer threads post through it so that
     * view changes run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
    };
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Kept so that initSurfaceView can remove the previous callback before it adds a new one.
     */
    private SurfaceHolder.Callback surfaceCallback;
    private MediaPlayer mediaPlayer;
    private Context context;
    /**
     * Same object as context, cast once; used for orientation requests, window flags, screen
     * metrics and brightness.
     */
    private Activity activity;
    private ImageView startBtn, videoVoiceIcon, videoSkipIcon, luminanceIcon;
    private LinearLayout topBackground, fullScreenBackground, loadingBackground, netBackground,
            leftGroup, voiceBackground, bottomBackground, videoVoiceView, videoSkipView, videoLuminanceView;
    private ImageView voiceIcon, fullScreen, batteryIcon;
    private TextView loadingText, titleText, systemTime, playTime, totalTime, videoVoiceText, videoSkipViewText, luminanceText;
    private SeekBar seekBar;
    /**
     * Both receivers stay null until the first start registers them; the null checks in the
     * register methods stop a second registration.
     */
    private BatteryBoradcasReceiver batteryReceiver;
    private NetworkBroadcastReceiver networkBoradcastReceiver;
    /**
     * initSurfaceView returns at once while this is null or empty, so no player is built before
     * setDataSource.
     */
    private String videoPath;
    /**
     * Resume point in milliseconds. pause, surfaceDestroyed, loss of network and seek-bar release
     * write it; start and the delayed post-prepare runnable read it; completion resets it to 0.
     */
    private int playPosition;
    /**
     * isFull is written only in onConfigurationChanged; isMuted is toggled by the voice button and
     * changes only this player's volume.
     */
    private boolean isFull = false, isMuted = false;
    /**
     * True for 500 ms after a tap; a tap inside that window toggles play and pause instead of the
     * controls.
     */
    private boolean doubleClick = false;
    /**
     * ISSKIP is 0 after a rewind step and 1 after a forward step and chooses the skip icon.
     * GESTURE_FLAG locks one scroll sequence to the first gesture type it took, until ACTION_UP
     * resets it to 0.
     */
    private int ISSKIP, GESTURE_FLAG = 0;
    private VerticalSeekBar videoVoiceSeekBar, luminanceSeekBar;
    private AudioManager mAudioManager;
    /**
     * maxVolume is read once and is the divisor for the volume percentage; currentVolume is read
     * again from the system before each volume step.
     */
    private int maxVolume, currentVolume;

    private static final int GESTURE_MODIFY_PROGRESS = 1;
    private static final int GESTURE_MODIFY_VOLUME = 2;
    private static final int GESTURE_MODIFY_BRIGHTNESS = 3;
    /**
     * Minimum scroll distance per event, in dp and converted with dip2px, before a step is
     * applied; smaller moves only refresh the overlay.
     */
    private static final float STEP_PROGRESS = 6f;
    private static final float STEP_VOLUME = 2f;
    private static final float STEP_LIGHT = 2f;
    private TimerTask taskController;
    /**
     * One-shot timer that hides the controls 5000 ms after they are shown.
     */
    private Timer timerController;

    private TimerTask taskVideoTimer;
    /**
     * Repeating timer that refreshes the time labels and seek bar once a second while the controls
     * are visible.
     */
    private Timer timerVideoTime;

    /**
     * Called on every portrait or landscape change without a null check, so it has to be set
     * through setFullScreen before the orientation can change.
     */
    private SurfaceViewIsFullScreenListener screenListener;
    /**
     * Container容器的默认宽高比例
     */
    private int defaultWidthProportion = 16, defaultHeightProportion = 9;
    /**
     * Receives every touch event through onTouchEvent and reports back to this view's
     * OnGestureListener methods.
     */
    private GestureDetector gestureDetector;
    private String TAG = MySurfaceView.class.getName();

    /**
     * The context has to be an Activity; the cast below throws for any other context.
     */
    public MySurfaceView(Context context) {
        super(context);
        this.context = context;
        activity = (Activity) context;
        initView();
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        this.context = context;
        initView();
    }

    public MySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        activity = (Activity) context;
        initView();
    }

    private void initView() {
        // With this view as the root, the layout is attached to it and the returned view is this
        // view, so view.findViewById and plain findViewById search the same tree.
        View view = inflate(context, R.layout.video_main_view, this);
        surfaceView = view.findViewById(R.id.video_surfaceView);
        startBtn = view.findViewById(R.id.video_start);
        topBackground = view.findViewById(R.id.video_controller_top_background);
        leftGroup = view.findViewById(R.id.video_controller_top_left);
        titleText = view.findViewById(R.id.video_controller_title);
        systemTime = view.findViewById(R.id.video_controller_system_time);
        batteryIcon = view.findViewById(R.id.video_controller_battery);
        bottomBackground = view.findViewById(R.id.video_controller_bottom_background);
        voiceBackground = view.findViewById(R.id.video_controller_voice_background);
        voiceIcon = view.findViewById(R.id.video_controller_voice);
        playTime = view.findViewById(R.id.video_controller_play_time);
        seekBar = view.findViewById(R.id.video_controller_seekBar);
        totalTime = view.findViewById(R.id.video_controller_total_time);
        fullScreen = view.findViewById(R.id.video_controller_fullScreen);
        fullScreenBackground = view.findViewById(R.id.video_controller_fullScreen_background);
        loadingBackground = findViewById(R.id.video_controller_loading_background);
        loadingText = findViewById(R.id.video_controller_loading_text);
        netBackground = findViewById(R.id.video_controller_net_background);
        videoLuminanceView = view.findViewById(R.id.video_luminance_view);
        luminanceSeekBar = view.findViewById(R.id.video_luminance_view_seek);
        luminanceIcon = view.findViewById(R.id.video_luminance_view_icon);
        luminanceText = view.findViewById(R.id.video_luminance_view_text);
        videoVoiceView = view.findViewById(R.id.video_voice_view);
        videoVoiceSeekBar = view.findViewById(R.id.video_voice_view_seek);
        videoVoiceIcon = view.findViewById(R.id.video_voice_view_icon);
        videoVoiceText = view.findViewById(R.id.video_voice_view_text);
        videoSkipView = view.findViewById(R.id.video_skip_view);
        videoSkipIcon = view.findViewById(R.id.video_skip_view_icon);
        videoSkipViewText = view.findViewById(R.id.video_skip_view_text);
        // Every overlay starts hidden; the loading overlay appears only when setDataSource calls
        // showLoading.
        hideAllView();
        startBtn.setOnClickListener(this);
        leftGroup.setOnClickListener(this);
        voiceBackground.setOnClickListener(this);
        fullScreenBackground.setOnClickListener(this);
        netBackground.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Reads the range of the music stream, the same stream the player and the volume
            // gesture use.
            maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
        }
        // Returning true from onDown keeps the detector following the touch, so scrolls and taps
        // reach onScroll and onSingleTapUp.
        gestureDetector = new GestureDetector(context, this);
        setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);
    }


    /**
     * Chooses by the clicked view. The start button toggles playback. The back group and the
     * full-screen button only request an orientation; isFull and the layout change later in
     * onConfigurationChanged. The net overlay retries by rebuilding the player once a connection
     * exists.
     */
    @Override
    public void onClick(View v) {
        if (v == startBtn) {
            // Relies on a player already existing, which is only the case after the surface was
            // created.
            if (mediaPlayer.isPlaying()) {
                pause();
            } else {
                start();
            }
        } else if (v == leftGroup) {
            if (isFull) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (v == voiceBackground) {
            if (mediaPlayer != null) {
                if (!isMuted) {
                    isMuted = true;
                    // Mutes only this player, not the system stream. isMuted set to true means
                    // muted.
                    mediaPlayer.setVolume(0, 0);
                    voiceIcon.setImageResource(R.drawable.video_novoice);
                } else {
                    isMuted = false;
                    // Volume 1 is full player volume; the system stream volume is left as it is.
                    mediaPlayer.setVolume(1, 1);
                    voiceIcon.setImageResource(R.drawable.video_voice);
                }
            }
        } else if (v == fullScreenBackground) {
            if (!isFull) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (v == netBackground) {
            if (NetworkUtils.hasNetWorkConnection(context)) {
                netBackground.setVisibility(GONE);
                // Builds a new player for the stored path, so playback resumes from playPosition
                // when it is set.
                initSurfaceView();
            } else {
                Toast.makeText(context, "请检查网络连接...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initSurfaceView() {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        surfaceHolder = surfaceView.getHolder();
        // Keeps the display on while this surface is shown, on top of setScreenOnWhilePlaying
        // below.
        surfaceHolder.setKeepScreenOn(true);
        // The player exists only once the surface is created, so mediaPlayer stays null until
        // then. Each call replaces the previous callback and runs it at once if the surface
        // already exists.
        if (surfaceCallback != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        surfaceCallback = new SurfaceHolder.Callback() {
            // Runs each time a surface appears, so when the view comes back a new player replaces
            // the one left paused in surfaceDestroyed, while playPosition still holds where it
            // stopped.
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDisplay(holder);
                mediaPlayer.setLooping(false);
                mediaPlayer.setScreenOnWhilePlaying(true);

                try {
                    mediaPlayer.setDataSource(videoPath);
                    // Preparation finishes on its own and ends in onPrepared; an IOException from
                    // setDataSource shows the error overlay before any listener is attached.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    showError();
                    return;
                }
                // This check runs after prepareAsync has begun. With no connection it shows the
                // error overlay and returns before the listeners are set, so onPrepared never
                // starts playback; the net overlay's retry builds the player again.
                if (!NetworkUtils.hasNetWorkConnection(context)) {
                    showError();
                    return;
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // With the resume point cleared, start does not seek, and the next start
                        // plays from the beginning.
                        playPosition = 0;
                        startBtn.setVisibility(VISIBLE);
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // Hides the loading overlay, sets the seek bar's range in milliseconds and
                    // starts playback.
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        loadingBackground.setVisibility(GONE);
                        // The seek bar works in milliseconds of the video from here on, which
                        // onProgressChanged and onStopTrackingTouch depend on.
                        seekBar.setMax(mediaPlayer.getDuration());
                        playTime.setText(converLongTimeToStr(mediaPlayer.getCurrentPosition()));
                        totalTime.setText(converLongTimeToStr(mediaPlayer.getDuration()));
                        start();
                        // After 500 ms it toggles the controls (they are hidden now, so they
                        // appear) and applies any pending resume point once more. For example,
                        // playPosition 42000 seeks to 42 s and is then cleared.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shoControllerMenu();
                                if (playPosition > 0 && mediaPlayer != null) {
                                    mediaPlayer.seekTo(playPosition);
                                    playPosition = 0;
                                }
                            }
                        }, 500);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Code -38 is treated as handled, with no overlay and true returned. Any
                        // other code shows the error overlay and returns false, and with false
                        // MediaPlayer goes on to call the completion listener, which resets
                        // playPosition and shows the start button.
                        switch (what) {
                            case -38:
                                return true;
                            default:
                                showError();
                                return false;
                        }
                    }
                });
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // Marks the buffered part of the video as secondary progress in
                        // milliseconds: a duration of 200000 at 40% gives 80000.
                        if (percent >= 0 && percent <= 100) {
                            int swidth = (mp.getDuration() * percent) / 100;
                            seekBar.setSecondaryProgress(swidth);
                        }
                    }
                });
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            // The player is only paused here, not released; the position is saved first so the
            // next surfaceCreated or start can go back to it.
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    playPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                    startBtn.setVisibility(VISIBLE);
                    startBtn.setImageResource(R.drawable.video_stop);
                }
            }
        };
        surfaceHolder.addCallback(surfaceCallback);
        if (surfaceHolder.getSurface().isValid()) {
            surfaceCallback.surfaceCreated(surfaceHolder);
        }
    }


    /**
     * Needs an existing player and does nothing while it is playing. Before start it seeks to a
     * saved position, requests audio focus and registers the battery and network receivers.
     */
    private void start() {
        if (!mediaPlayer.isPlaying()) {
            startBtn.setVisibility(GONE);
            if (playPosition != 0) {
                mediaPlayer.seekTo(playPosition);
            }
            requestAudioFocus();
            // Registered on each start, but the null checks inside make this happen only once per
            // receiver.
            regiterbatteryReceiver();
            registerNetwordBroadcast();
            mediaPlayer.start();
        }
    }

    /**
     * Returns at once when there is no player. Otherwise it stops and releases the player and
     * nulls it, so isPlay then returns false. It hides the controls through the main handler,
     * cancels both timers, unregisters the receivers and gives up audio focus.
     */
    public void release() {
        if (mediaPlayer == null) {
            return;
        }
        // stop is called only while playing; a paused player goes straight to release.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        destroyControllerTask(false);
        unRegisterBatteryReceiver();
        unRegisterNetReceiver();
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
    }


    /**
     * Saves the position before pausing so that start can seek back to it; with no player or no
     * playback it does nothing.
     */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            startBtn.setVisibility(VISIBLE);
        }
    }

    public boolean isPlay() {
        if (mediaPlayer == null) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    public void setDataSource(String url, String title) {
        this.videoPath = url;
        // Concatenating with an empty string turns a null title into the text "null" instead of
        // throwing.
        titleText.setText("" + title);
        // The loading overlay stays up until onPrepared hides it or an error replaces it with the
        // net overlay.
        showLoading();
        initSurfaceView();
    }

    /**
     * The top bar, with a newly read clock, is shown only in full screen; the bottom bar is always
     * shown.
     */
    private void showController() {
        if (isFull) {
            systemTime.setText(getCurrentHHmmTime());
            topBackground.setVisibility(VISIBLE);
        }
        bottomBackground.setVisibility(VISIBLE);
    }

    private void hideController() {
        topBackground.setVisibility(GONE);
        bottomBackground.setVisibility(GONE);
    }

    private void showError() {
        hideAllView();
        netBackground.setVisibility(VISIBLE);
    }

    /**
     * Hides the start button, loading, net and gesture overlays but leaves the controller bars
     * alone.
     */
    private void hideAllView() {
        startBtn.setVisibility(GONE);
        loadingBackground.setVisibility(GONE);
        netBackground.setVisibility(GONE);
        videoLuminanceView.setVisibility(GONE);
        videoVoiceView.setVisibility(GONE);
        videoSkipView.setVisibility(GONE);
    }

    /**
     * Runs on the looper of the calling thread, which here is the main thread from onScroll. The
     * runnables are never cancelled, so each scroll event hides the gesture overlays 1 s after
     * that event, and the next event shows them again.
     */
    private void handlerHideView() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoVoiceView.setVisibility(GONE);
                videoSkipView.setVisibility(GONE);
                videoLuminanceView.setVisibility(GONE);
            }
        }, 1000);
    }

    private void showLoading() {
        loadingBackground.setVisibility(VISIBLE);
        // The speed helper reports to mHnadler, whose messages with what 100 replace the loading
        // text.
        new NetWorkSpeedUtils(getContext(), mHnadler).startShowNetSpeed();
        netBackground.setVisibility(GONE);
    }


    /**
     * Toggles the controls by the bottom bar's visibility. Showing them starts the 5 s hide timer
     * and the 1 s refresh timer; hiding them on the main thread cancels both.
     */
    private void shoControllerMenu() {
        if (bottomBackground.getVisibility() == GONE) {
            initControllerTask();
            showController();
            if (isFull) {
                topBackground.setVisibility(VISIBLE);
            }
        } else {
            destroyControllerTask(true);
        }
    }

    /**
     * Built on the thread that creates the view; only messages with what 100 are used, and they
     * show msg.obj as the loading text.
     */
    private Handler mHnadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                loadingText.setText(msg.obj.toString());
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called only while the bottom bar is hidden, so each set of timers is cancelled through
     * destroyControllerTask before a new set is made. The task runs on the Timer thread, so it
     * passes false to have the hide posted to the main thread.
     */
    private void initControllerTask() {
        timerController = new Timer();
        taskController = new TimerTask() {
            @Override
            public void run() {
                destroyControllerTask(false);
            }
        };
        timerController.schedule(taskController, 5000);
        initTimeTask();
    }

    /**
     * The flag only decides whether hideController runs directly or is posted. Both timers are
     * cancelled and nulled, so a second call leaves them alone.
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
            // Calling this from inside the task's own run is allowed; the run in progress
            // completes and nothing further is scheduled.
            timerController.cancel();
            taskController.cancel();
            timerController = null;
            taskController = null;
        }
        destroyTimeTask();
    }

    /**
     * Fires at once and then every 1000 ms; each tick posts its view updates to the main handler
     * because Timer threads cannot touch views.
     */
    private void initTimeTask() {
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
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            // Time labels change only while playing, but the seek bar below is set
                            // on every tick while a player exists.
                            playTime.setText("" + converLongTimeToStr(mediaPlayer.getCurrentPosition()));
                            totalTime.setText("" + converLongTimeToStr(mediaPlayer.getDuration()));
                        }
                        // A changed progress also reaches onProgressChanged, which writes playTime
                        // from the same value, so the label follows the bar even while paused.
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                });
            }
        };
        timerVideoTime.schedule(taskVideoTimer, 0, 1000);
    }

    private void destroyTimeTask() {
        if (timerVideoTime != null && taskVideoTimer != null) {
            timerVideoTime.cancel();
            taskVideoTimer.cancel();
            timerVideoTime = null;
            taskVideoTimer = null;
        }
    }

    /**
     * Works only while the view has layout params from its parent. Portrait sets the height from
     * the 16:9 ratio, so a width of 1080 gives 1080 * 9 / 16 = 607 by integer division. Landscape
     * fills the screen and sets the full-screen window flag. Any other orientation matches neither
     * branch and the params are applied again unchanged.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Read after the change, so these are the sizes in the new orientation.
        int width = getScreenWidth(activity);
        int height = getScreenHeight(activity);
        ViewGroup.LayoutParams p = getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isFull = false;
            topBackground.setVisibility(GONE);
            fullScreen.setImageResource(R.drawable.video_full);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            p.width = width;
            p.height = width * defaultHeightProportion / defaultWidthProportion;
            screenListener.onIsFullScreen(false);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isFull = true;
            fullScreen.setImageResource(R.drawable.video_unfull);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            p.width = width;
            p.height = height;
            screenListener.onIsFullScreen(true);
        }
        setLayoutParams(p);
    }

    public boolean isFullScreen() {
        return isFull;
    }

    /**
     * Only requests portrait; isFull changes when onConfigurationChanged runs.
     */
    public void cacelFullScreen() {
        if (isFull) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Width in pixels of the default display in its current orientation, which is why it changes
     * after rotation.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Any message ends the double-tap window; dblclick sends one 500 ms after the first tap.
     */
    private Handler dblclick = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            doubleClick = false;
        }
    };


    /**
     * The first tap toggles the controls and opens a 500 ms window. Each further tap inside that
     * window toggles playback, and the controls keep the state the first tap gave them. For
     * example, taps at 0 ms and 300 ms show the controls and then pause; a tap at 600 ms toggles
     * the controls again.
     */
    private void dblclick() {
        if (!doubleClick) {
            doubleClick = true;
            shoControllerMenu();
            dblclick.sendEmptyMessageDelayed(0, 500);
        } else if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    }


    /**
     * Returning true claims the gesture; without it the detector would not report the scroll or
     * tap that follows.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Every single tap goes through the double-tap logic in dblclick.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        dblclick();
        return false;
    }

    /**
     * Works only in full screen. A mostly horizontal move seeks, but only while playing; a mostly
     * vertical move sets volume on the right half of the screen and brightness on the left, judged
     * by where the gesture started. distanceX and distanceY are the previous minus the current
     * position, so positive values mean the finger moved left or up.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!isFull) {
            return false;
        }
        //第一次滑动时记录类型
        int FLAG = 0;
        // Horizontal wins ties; when not playing the flag is 0, so no overlay changes and only the
        // delayed hide is posted.
        if (Math.abs(distanceX) >= Math.abs(distanceY)) {
            FLAG = mediaPlayer != null && mediaPlayer.isPlaying() ? GESTURE_MODIFY_PROGRESS : 0;
        } else {
            int intX = (int) e1.getX();
            int screenWidth = MySurfaceView.getScreenWidth((Activity) context);
            if (intX > screenWidth / 2) {
                FLAG = GESTURE_MODIFY_VOLUME;
            } else {
                FLAG = GESTURE_MODIFY_BRIGHTNESS;
            }
        }
        // Once a gesture has a type, events that classify differently are dropped until ACTION_UP
        // resets the lock. Example: a volume drag on the right that turns sideways is ignored
        // rather than switching to seeking.
        if (GESTURE_FLAG != 0 && GESTURE_FLAG != FLAG) {
            return false;
        }
        GESTURE_FLAG = FLAG;


        if (FLAG == GESTURE_MODIFY_PROGRESS) {
            videoLuminanceView.setVisibility(GONE);
            videoVoiceView.setVisibility(GONE);
            videoSkipView.setVisibility(VISIBLE);
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {//左右滑动
                        // The threshold is 6 dp in pixels, so at density 3 a move of 18 px or more
                        // between two events is needed.
                        if (distanceX >= MySurfaceView.dip2px(context, STEP_PROGRESS)) {//快退
                            // Rewinds 3 s per step. At or before 3000 ms it seeks to the start
                            // instead and leaves ISSKIP unchanged.
                            if (mediaPlayer.getCurrentPosition() > 3000) {
                                ISSKIP = 0;
                                int cpos = mediaPlayer.getCurrentPosition(); // 当前的播放位置
                                mediaPlayer.seekTo(cpos - 3000);
                                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                            } else {
                                mediaPlayer.seekTo(0);
                            }
                        } else if (distanceX <= -MySurfaceView.dip2px(context, STEP_PROGRESS)) {//快进
                            // Skips 3 s ahead only while more than 5 s remain. With a duration of
                            // 60000: at 54000 it seeks to 57000, at 55500 nothing happens and
                            // ISSKIP keeps its value.
                            if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration() - 5000) {
                                ISSKIP = 1;
                                int cpos = mediaPlayer.getCurrentPosition(); // 当前的播放位置
                                mediaPlayer.seekTo(cpos + 3000);
                                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                            }
                        }
                    }
                    // Shows position and duration in the overlay on every event, even when no step
                    // was taken.
                    String timeStr = converLongTimeToStr(mediaPlayer.getCurrentPosition()) + " / " + converLongTimeToStr(mediaPlayer.getDuration());
                    if (ISSKIP == 0) {
                        videoSkipIcon.setImageResource(R.drawable.video_nospeed);
                        videoSkipViewText.setText(timeStr);
                    } else {
                        videoSkipIcon.setImageResource(R.drawable.video_speed);
                        videoSkipViewText.setText(timeStr);
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else if (FLAG == GESTURE_MODIFY_VOLUME) {
            videoLuminanceView.setVisibility(GONE);
            videoSkipView.setVisibility(GONE);
            videoVoiceView.setVisibility(VISIBLE);
            // Read again from the system so that changes made with the hardware keys are taken
            // into account.
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                if (currentVolume == 0) {
                    videoVoiceIcon.setImageResource(R.drawable.video_novoice);
                }
                // A move up of at least 2 dp raises the volume by one index, up to maxVolume; a
                // move down lowers it by one, down to 0.
                if (distanceY >= MySurfaceView.dip2px(context, STEP_VOLUME)) {
                    // 往上滑
                    if (currentVolume < maxVolume) {        // 为避免调节过快，distanceY应大于一个设定值
                        currentVolume++;
                    }
                    videoVoiceIcon.setImageResource(R.drawable.video_voice);
                } else if (distanceY <= -MySurfaceView.dip2px(context, STEP_VOLUME)) {
                    // 往下滑
                    if (currentVolume > 0) {
                        currentVolume--;
                        if (currentVolume == 0) {
                            videoVoiceIcon.setImageResource(R.drawable.video_novoice);
                        }
                    }
                }
                // Whole percent of the stream's range: with a maximum of 15 and a current index of
                // 7 this gives 46. Flags 0 sets the stream volume without showing the system
                // volume panel.
                int percentage = (currentVolume * 100) / maxVolume;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                videoVoiceSeekBar.setProgress(percentage);
                videoVoiceText.setText(percentage + "%");
            }
        } else if (FLAG == GESTURE_MODIFY_BRIGHTNESS) {
            videoLuminanceView.setVisibility(VISIBLE);
            videoSkipView.setVisibility(GONE);
            videoVoiceView.setVisibility(GONE);
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (Math.abs(distanceY) > Math.abs(distanceX)) {// 上下滑动
                // Brightness runs from 0 to 255 in steps of 10, clamped at both ends: 128 up gives
                // 138, 250 up gives 255, 5 down gives 0. A reading outside the range is set to the
                // nearer bound.
                int mLight = LuminanceUtils.GetLightness(activity);
                if (mLight >= 0 && mLight <= 255) {
                    if (distanceY >= MySurfaceView.dip2px(context, STEP_LIGHT)) {// 上滑亮度增加
                        if (mLight > 245) {
                            LuminanceUtils.SetLightness(activity, 255);
                        } else {
                            LuminanceUtils.SetLightness(activity, mLight + 10);
                        }
                    } else if (distanceY <= -MySurfaceView.dip2px(context, STEP_LIGHT)) {// 下滑亮度减小
                        if (mLight < 10) {
                            LuminanceUtils.SetLightness(activity, 0);
                        } else {
                            LuminanceUtils.SetLightness(activity, mLight - 10);
                        }
                    }
                } else if (mLight < 0) {
                    LuminanceUtils.SetLightness(activity, 0);
                } else {
                    LuminanceUtils.SetLightness(activity, 255);
                }
                int mCuerntlight = LuminanceUtils.GetLightness(activity);//当前亮度值
                // Turned into a percentage for the overlay: 138 * 100 / 255 = 54.
                int luminancePercent = (mCuerntlight * 100) / 255;
                luminanceSeekBar.setProgress(luminancePercent);
                luminanceText.setText(luminancePercent + "%");
            }
        }
        // Each handled event hides the gesture overlays 1 s later; returning false leaves the
        // event unconsumed.
        handlerHideView();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * ACTION_UP clears the gesture lock before the event goes to the detector, so the next touch
     * can pick a new gesture type. The detector's result becomes this view's result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GESTURE_FLAG = 0;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Runs for both user drags and the timer's setProgress, so the label follows the thumb while
     * dragging.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        playTime.setText("" + converLongTimeToStr(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Clamps the target to 5 s before the end: with a duration of 60000, a drop at 58000 seeks to
     * 55000. The value is also kept in playPosition, so a later start resumes there. Needs an
     * existing player.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int maxCanSeekTo = seekBar.getMax() - 5000;
        if (seekBar.getProgress() < maxCanSeekTo) {
            playPosition = seekBar.getProgress();
        } else {
            playPosition = maxCanSeekTo;
        }
        mediaPlayer.seekTo(playPosition);
    }


    private void regiterbatteryReceiver() {
        if (batteryReceiver == null) {
            // The battery broadcast is sticky, so registering also delivers the current state
            // right away and the icon is set without waiting for a change.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryReceiver = new BatteryBoradcasReceiver();
            context.registerReceiver(batteryReceiver, intentFilter);
        }
    }

    private void unRegisterBatteryReceiver() {
        if (batteryReceiver != null) {
            context.unregisterReceiver(batteryReceiver);
        }
    }

    private void registerNetwordBroadcast() {
        if (networkBoradcastReceiver == null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            networkBoradcastReceiver = new NetworkBroadcastReceiver();
            context.registerReceiver(networkBoradcastReceiver, filter);
        }
    }

    private void unRegisterNetReceiver() {
        if (networkBoradcastReceiver != null) {
            context.unregisterReceiver(networkBoradcastReceiver);
        }
    }

    /**
     * Sets the battery icon from level * 100 / scale. Charging or full shows one fixed icon
     * whatever the level. Otherwise bands below 20, 40, 65 and 90 and up to 100 choose the icon; a
     * percent of 0 matches no band and leaves the icon as it was.
     */
    private class BatteryBoradcasReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int current = intent.getIntExtra("level", 0);// 获得当前电量
                int total = intent.getIntExtra("scale", 100);// 获得最大电量
                // Integer division: a level of 37 on a scale of 100 gives 37, which falls in the
                // 20 to 39 band.
                int percent = current * 100 / total;
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // With a null receiver this only returns the current sticky battery intent and
                // registers nothing; its status tells charging or full apart from discharging.
                Intent batteryStatus = context.registerReceiver(null, ifilter);
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;

                if (isCharging) {
                    batteryIcon.setImageResource(R.drawable.video_electric60);
                } else {
                    if (percent > 0 && percent < 20) {
                        batteryIcon.setImageResource(R.drawable.video_electric10);
                    } else if (percent >= 20 && percent < 40) {
                        batteryIcon.setImageResource(R.drawable.video_electric20);
                    } else if (percent >= 40 && percent < 65) {
                        batteryIcon.setImageResource(R.drawable.video_electric30);
                    } else if (percent >= 65 && percent < 90) {
                        batteryIcon.setImageResource(R.drawable.video_electric40);
                    } else if (percent >= 90 && percent <= 100) {
                        batteryIcon.setImageResource(R.drawable.video_electric50);
                    }
                }
            }
        }
    }

    /**
     * On connection it clears the overlays and starts playback if stopped, warning with a toast on
     * a mobile network. On loss it shows the net overlay, saves the position and pauses. Both
     * paths need an existing player.
     */
    private class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // 无可用网络时 netInfo 为 null，按断网处理
            if (netInfo != null && NetworkInfo.State.CONNECTED == (netInfo.getState())) {
                // Also removes the loading overlay and the net overlay that a disconnect had
                // shown.
                hideAllView();
                if (!mediaPlayer.isPlaying()){
                    start();
                }
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.e(TAG, "onReceive: wifi");
                } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    Log.e(TAG, "onReceive: 流量");
                    Toast.makeText(context, "当前未连接wifi，请注意流量消耗!", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i(TAG, "其他网络");
                }
            } else {
                ToastUtil.shortToast("网络连接断开");
                showError();
                playPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Requested on each start; focus changes come back through onAudioFocusChangeListener.
     */
    private void requestAudioFocus() {
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                // Regaining focus resumes playback; every kind of loss, including a loss where
                // ducking is allowed, pauses and saves the position through pause.
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            //获得音频焦点
                            start();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            //失去音频焦点
                            pause();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            //短暂性丢失焦点
                            pause();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            //短暂性丢失焦点（可降音）
                            pause();
                            break;
                    }
                }
            };


    /**
     * Asks only on API 23 and above, and only when Settings.System.canWrite is false. The positive
     * button opens this app's write-settings page with request code 100, so the result reaches the
     * host activity's onActivityResult. On older versions nothing happens.
     */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = Settings.System.canWrite(context);
            if (!hasPermission) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage("视频播放调节亮度需要申请权限");
                builder.setNegativeButton("关闭", null);
                builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                        activity.startActivityForResult(intent, 100);
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds by integer division and pads each below
     * 10 with a zero. 3725000 gives "01:02:05"; 65000 gives "01:05", since the hour part is left
     * out when it is zero.
     */
    private String converLongTimeToStr(long time) {
        long ss = 1000;
        long mi = ss * 60;
        long hh = mi * 60;
        long hour = (time) / hh;
        long minute = (time - hour * hh) / mi;
        long second = (time - hour * hh - minute * mi) / ss;

        String strHour = hour < 10 ? "0" + hour : "" + hour;//小时
        String strMinute = minute < 10 ? "0" + minute : "" + minute;//分钟
        String strSecond = second < 10 ? "0" + second : "" + second;//秒
        if (hour > 0) {
            return strHour + ":" + strMinute + ":" + strSecond;
        } else {
            return strMinute + ":" + strSecond;
        }
    }

    /**
     * 获取当前时间
     *
     * @return 14:20
     */
    public static String getCurrentHHmmTime() {
        // Uses a 24-hour pattern in the default time zone, with a new formatter for each call.
        SimpleDateFormat HHmm = new SimpleDateFormat("HH:mm");
        return HHmm.format(new Date());
    }

    /**
     * 将dp转换为px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 6 dp at density 2.75 is 16.5,
        // which becomes 17.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 横竖屏切换回调
     */
    public interface SurfaceViewIsFullScreenListener {
        /**
         * Called with true when the view changes to landscape and false when it changes to
         * portrait.
         */
        void onIsFullScreen(boolean isFull);
    }

    /**
     * Only stores the listener; the screen mode itself does not change here.
     */
    public void setFullScreen(SurfaceViewIsFullScreenListener listener) {
        screenListener = listener;
    }

}
