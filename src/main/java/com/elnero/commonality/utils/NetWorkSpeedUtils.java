/*
 * Measures download speed by sampling received bytes once a second on a Timer thread. It posts
 * each rate to the given Handler as a message with what 100 and text such as "512 KB/S".
 * startShowNetSpeed resets the baseline and starts or restarts the sampling.
 */
package com.elnero.commonality.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class NetWorkSpeedUtils {
    private String TAG = NetWorkSpeedUtils.class.getSimpleName();
    private Context context;
    private Handler mHandler;

    public NetWorkSpeedUtils(Context context, Handler mHandler){
        this.context = context;
        this.mHandler = mHandler;
    }

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;
    private Timer timer;

    public void startShowNetSpeed(){
        lastTotalRxBytes = getTotalRxBytes();
        lastTimeStamp = System.currentTimeMillis();
        if (timer != null) {
            timer.cancel();
            // A TimerTask that has been scheduled cannot be scheduled again, so a restart needs a
            // new task as well as a new Timer.
            task = new TimerTask() {
                @Override
                public void run() {
                    showNetSpeed();
                }
            };
        }
        timer = new Timer();
        timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次

    }

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            showNetSpeed();

        }
    };

    private long getTotalRxBytes() {
        // Returns the device-wide received total in KB, or 0 when per-app traffic stats are
        // unsupported.
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
    }

    private void showNetSpeed() {

        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // Gives whole KB per second over the elapsed time: 5120 KB and then 5632 KB after 1000 ms
        // gives 512 * 1000 / 1000 = 512.
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换

        long speed2 = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 % (nowTimeStamp - lastTimeStamp));//毫秒转换

        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;

        Message message = mHandler.obtainMessage();
        message.what = 100;
        message.obj = String.valueOf(speed) + " KB/S";
        mHandler.sendMessage(message);
    }
}
