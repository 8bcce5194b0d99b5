/*
 * Reads the active network from ConnectivityManager and answers whether it is connected, whether
 * it is Wi-Fi, and which type it is. A missing service or no active network counts as disconnected
 * in all three.
 */
package com.elnero.commonality.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The device's connection state. */
public class NetworkUtils {

    private static NetworkInfo active(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean hasNetWorkConnection(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    public static boolean hasWifiConnection(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The ConnectivityManager type of the connection in use, or -1 when there is none. */
    public static int getNetWorkConnectionType(Context context) {
        NetworkInfo info = active(context);
        // A network that exists but is not yet connected also gives -1, since isConnected() is
        // checked before the type is read.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
