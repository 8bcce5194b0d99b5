/*
 * Common base for fragments. Each time a fragment builds its view, it sets the host activity's
 * status bar, records whether a network connection exists and registers a BroadcastOffLine
 * receiver for the "IM_OFF_LINE" action on the host activity. The receiver is kept in a field so
 * that a later onCreateView or onDestroy can unregister it on the same context.
 */
package com.elnero.cloud.base;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnero.cloud.R;
import com.elnero.cloud.broadcast.BroadcastOffLine;
import com.elnero.commonality.bar.StatusBarUtil;
import com.elnero.commonality.utils.NetworkUtils;

/**
 * 类名: BaseFragment<br/>
 * 功能描述: 基础Fragment<br/>
 */
public class BaseFragment extends Fragment {

    private BroadcastOffLine forceOfflineReceiver;
    protected boolean isNetwork;
    /**
     * The host activity saved at onCreateView, used both to register the receiver and later to
     * unregister it.
     */
    private Context context;
    private String TAG = BaseFragment.class.getName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run more than once per fragment instance, so a receiver from the
        // previous run is removed before a new one is registered. This uses the context saved on
        // that earlier run.
        if (forceOfflineReceiver != null) {
            context.unregisterReceiver(forceOfflineReceiver);
            forceOfflineReceiver = null;
        }
        context = getActivity();
        //透明状态栏
        StatusBarUtil.setRootViewFitsSystemWindows((Activity) context, true);
        //设置状态栏颜色
        StatusBarUtil.setStatusBarColor((Activity) context, R.color.theme);
        // Fills isNetwork on each view creation, and logs when the connection is not WiFi.
        isNetwork(context);
        IntentFilter intentFilter = new IntentFilter("IM_OFF_LINE");
        forceOfflineReceiver = new BroadcastOffLine();
        context.registerReceiver(forceOfflineReceiver, intentFilter);
        return container;
    }

    private void isNetwork(Context context) {
        isNetwork = NetworkUtils.hasNetWorkConnection(context);
        if (isNetwork) {
            boolean wifi = NetworkUtils.hasWifiConnection(context);
            if (!wifi) {
                // Logged only when a connection exists but it is not WiFi; with no connection
                // nothing is logged.
                Log.e("", "isNetwork: 当前未连接WiFi，请注意流量消耗");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters on the same host context it was registered with, and clears the field so the
        // receiver is not removed twice.
        if (forceOfflineReceiver != null) {
            context.unregisterReceiver(forceOfflineReceiver);
            forceOfflineReceiver = null;
        }
    }

}
