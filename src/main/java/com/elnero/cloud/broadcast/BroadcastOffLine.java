/*
 * Reacts to one broadcast action by opening the offline notice screen in a fresh task.
 */
package com.elnero.cloud.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnero.cloud.activity.OfflineActivity;

/**
 * 收到 "IM_OFF_LINE"（账号在别处登录）时打开下线提示页。
 * 每个打开的界面都注册了本接收器；提示页清空任务栈启动，最后只留一个。
 */
public class BroadcastOffLine extends BroadcastReceiver {

    private Activity activity;

    public BroadcastOffLine() {
    }

    public BroadcastOffLine(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"IM_OFF_LINE".equals(intent.getAction())) return;
        // Without an activity (the no-argument constructor), the receiver's own context is used.
        // NEW_TASK lets a non-activity context start the screen, and together with CLEAR_TASK it
        // removes every activity already in that task.
        Context from = activity != null ? activity : context;
        Intent offline = new Intent(from, OfflineActivity.class);
        offline.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        from.startActivity(offline);
    }
}
