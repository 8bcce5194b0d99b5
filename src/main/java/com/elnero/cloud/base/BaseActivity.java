/*
 * Common base for activities. When an activity is created it sets the status bar, fixes the
 * orientation to portrait, records whether a network connection exists and registers a
 * BroadcastOffLine receiver for the "IM_OFF_LINE" action. That receiver is unregistered in
 * onDestroy.
 */
package com.elnero.cloud.base;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elnero.cloud.R;
import com.elnero.cloud.broadcast.BroadcastOffLine;
import com.elnero.commonality.bar.StatusBarUtil;
import com.elnero.commonality.utils.NetworkUtils;

public class BaseActivity extends AppCompatActivity {

    private BroadcastOffLine forceOfflineReceiver;
    private String TAG = "BaseActivity";
    /**
     * Set once in onCreate and not refreshed later, so subclasses see the connection state at
     * creation time.
     */
    protected boolean isNetwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //设置状态栏颜色
        StatusBarUtil.setStatusBarColor(this, R.color.theme);
        // 设置屏幕正方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isNetwork(this);
        IntentFilter intentFilter = new IntentFilter("IM_OFF_LINE");
        forceOfflineReceiver = new BroadcastOffLine(this);
        // The receiver gets this activity, and the registration is tied to this activity's
        // lifetime until onDestroy removes it.
        registerReceiver(forceOfflineReceiver, intentFilter);
    }

    private void isNetwork(Context context) {
        isNetwork = NetworkUtils.hasNetWorkConnection(context);
        if (!isNetwork) {
            // When there is no connection, a short toast goes through the application context.
            Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
        } else {
            NetworkUtils.hasWifiConnection(context);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset mean the receiver is unregistered at most once, since
        // unregistering one that is not registered throws.
        if (forceOfflineReceiver != null) {
            unregisterReceiver(forceOfflineReceiver);
            forceOfflineReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
