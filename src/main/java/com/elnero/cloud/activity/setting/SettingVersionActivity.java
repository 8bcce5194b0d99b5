/*
 * Shows the installed version name and, when the launching intent carries a "renewal" JSON reply,
 * lists the described changes and offers an upgrade. The upgrade button is enabled only when the
 * server's Android version code is higher than the installed versionCode. Clicking it downloads
 * the APK through VersionKit and installs it, first asking for the install-packages permission
 * when VersionKit reports it is needed. The install path is kept in a field so the permission
 * result callback can finish the install.
 */
package com.elnero.cloud.activity.setting;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.utils.PackageManagement;
import com.elnero.commonality.version.VersionKit;
import com.elnero.commonality.version.adapter.VersionRenewalAdapter;
import com.elnero.commonality.version.bean.VersionRenewalBean;
import com.elnero.commonality.view.ExpandListView;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingVersionActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout close;
    private TextView textView;
    private PackageInfo packageInfo;
    private Button button;
    private String TAG = SettingVersionActivity.class.getName();
    private ExpandListView listView;
    private String apkUri;
    private String versionName;
    private String installUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_version);
        initView();

        packageInfo = PackageManagement.getInstance().getPackage(this);
        textView.setText("Version  " + packageInfo.versionName);
        String renewal = getIntent().getStringExtra("renewal");
        // The extra may be missing, empty or the literal text "null"; in each case only the
        // installed version is shown and the button stays disabled.
        if (TextUtils.isEmpty(renewal) || TextUtils.equals("null", renewal)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(renewal);
            if (jsonObject.getInt("code") == 200) {
                JSONObject result = jsonObject.getJSONObject("result");
                if (result.getInt("statusCode") == 1) {

                    JSONObject data = result.getJSONObject("data");
                    // getString on a JSON null gives the text "null", so this check catches a null
                    // or empty Android entry before getJSONObject is tried.
                    if (TextUtils.isEmpty(data.getString("Android")) || TextUtils.equals("null", data.getString("Android"))) {
                        return;
                    }
                    JSONObject android = data.getJSONObject("Android");
                    // apkUri is set only here, so a click on the button does nothing unless this
                    // parse got this far.
                    apkUri = android.getString("uri");
                    versionName = android.getString("versionName");
                    int version = android.getInt("version");
                    List<VersionRenewalBean> list = VersionKit.stringToList(android.getString("description"));


                    VersionRenewalAdapter adapter = new VersionRenewalAdapter(this, list);
                    listView.setAdapter(adapter);
                    // For example, a server version of 12 against an installed versionCode of 11
                    // enables the button; 11 or lower leaves it disabled and greys its border.
                    if (version > packageInfo.versionCode) {
                        button.setEnabled(true);
                        button.setText("升级新版本");
                    } else {
                        button.setText("当前已是最新版本");
                        button.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        close = findViewById(R.id.close_setting_version);
        textView = findViewById(R.id.setting_version_tv);
        button = findViewById(R.id.setting_version_button);
        listView = findViewById(R.id.setting_version_item);
        // Stays disabled until a newer server version is found in onCreate.
        button.setEnabled(false);
        close.setOnClickListener(this);
        button.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_setting_version:
                finish();
                break;
            case R.id.setting_version_button:
                if (TextUtils.isEmpty(apkUri)) {
                    return;
                }
                // The callback receives the local path of the downloaded file; an empty result
                // means nothing is installed.
                VersionKit.downloadApk(this, apkUri, versionName, new VersionKit.VersionKitDownloadCallback() {
                    @Override
                    public void onCall(String data) {
                        if (!TextUtils.isEmpty(data)) {
                            // Stored in a field because, when permission must be requested,
                            // installation finishes later in onRequestPermissionsResult.
                            installUri = data;
                            if (!VersionKit.checkPermission()) { // checkPermission is true when NOT granted
                                VersionKit.installApk(installUri);
                            } else {
                                // Request code 1000 is the value onRequestPermissionsResult checks
                                // for.
                                ActivityCompat.requestPermissions(SettingVersionActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1000);
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for the install-permission request started from the download callback are
        // handled.
        if (requestCode == 1000) {
            // an interrupted request delivers empty results
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.shortToast("权限获取失败");
            } else {
                // installUri was set in the download callback before the permission request was
                // made.
                VersionKit.installApk(installUri);
            }
        }
    }


}
