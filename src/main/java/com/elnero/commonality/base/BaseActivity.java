/*
 * Base for activities that, on creation, make the root view fit system windows, tint the status
 * bar with the theme color, lock portrait orientation and check connectivity. Subclasses must
 * supply initView; nothing in this class calls it.
 */
package com.elnero.commonality.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elnero.commonality.R;
import com.elnero.commonality.bar.StatusBarUtil;
import com.elnero.commonality.utils.NetworkUtils;

public abstract class BaseActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, R.color.theme);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isNetwork(BaseActivity.this);
    }

    /**
     * With no connection at all it shows a short toast asking the user to check the network. With
     * a connection but no Wi-Fi it only prints a note to standard output, which the user never
     * sees.
     */
    private void isNetwork(Context context) {
        if (!NetworkUtils.hasNetWorkConnection(context)) {
            Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            boolean hasWifiConnection = NetworkUtils.hasWifiConnection(context);
            if (!hasWifiConnection) {
                System. out.println( "当前未连接WiFi，请注意流量消耗");
            }
        }
    }


    public abstract void initView();

}
