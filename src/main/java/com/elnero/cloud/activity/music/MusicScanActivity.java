/*
 * Lets the user pick local music files listed by MusicScanView and hands the choice back to the
 * caller. Scanning starts only once external storage read and write permission are held. On API 23
 * and above, checkWritePermission requests both if either is missing. The scan then starts from
 * onRequestPermissionsResult when nothing was denied; otherwise a toast names the permissions.
 * Confirm returns the list under "list" with result code 200, but only if it is non-empty.
 */
package com.elnero.cloud.activity.music;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.music.bean.MusicBean;
import com.elnero.cloud.activity.music.view.MusicScanView;
import com.elnero.cloud.base.BaseActivity;
import com.gy.yongyong.media.selector.tool.RequestPermissionsUtil;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.io.Serializable;
import java.util.List;

public class MusicScanActivity extends BaseActivity implements View.OnClickListener {

    private ImageView close;
    private TextView confirm;
    private MusicScanView scanView;

    /**
     * Ties the permission request to the check in onRequestPermissionsResult.
     */
    private final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_scan);
        initView();
        // A false return means a request is pending, and the scan will start from the permission
        // callback instead.
        if (checkWritePermission(this)) {
            scanView.initDate();
        }
    }

    private void initView() {
        close = findViewById(R.id.close_music_upload_scan);
        confirm = findViewById(R.id.music_upload_scan_confirm);
        scanView = findViewById(R.id.music_upload_scan_view);
        close.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    /**
     * 检测有无读写文件权限
     */
    private boolean checkWritePermission(Context mContexts) {
        // Below API 23 permissions are granted at install, so the method returns true without
        // asking.
        boolean is = true;
        //检查版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查是否有权限
            int readPermission = ContextCompat.checkSelfPermission(mContexts, Manifest.permission.READ_EXTERNAL_STORAGE);
            //如果readPermission是PackageManager.PERMISSION_GRANTED那么就是已经授权了，否则就是没有权限的
            if (readPermission == PackageManager.PERMISSION_DENIED
                    || ContextCompat.checkSelfPermission(mContexts, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                is = false;
                //如果没有权限，则申请
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
                        , READ_EXTERNAL_STORAGE_REQUEST_CODE);
            }
        }
        return is;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            // Counts denied entries. For example, write granted and read denied gives count 1, so
            // a toast is shown and no scan starts.
            int count = 0;
            for (int ret : grantResults) {
                if (ret == PackageManager.PERMISSION_DENIED) {
                    count++;
                }
            }
            if (count > 0) {
                ToastUtil.shortToast(RequestPermissionsUtil.getPermissionsType(permissions));
            } else {
                scanView.initDate();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_music_upload_scan:
                // Finishes without setResult, so the caller receives a cancelled result and no
                // list.
                finish();
                break;
            case R.id.music_upload_scan_confirm:
                //返回选中的音乐数据
                List<MusicBean> list = scanView.getDataSource();
                if (list != null && list.size() != 0) {
                    Intent intent = new Intent();
                    // The cast fails at runtime if the list object returned by the scan view does
                    // not implement Serializable.
                    intent.putExtra("list", (Serializable) list);
                    // Result code 200 is the same success code that MusicActivity checks for its
                    // upload request.
                    setResult(200, intent);
                    finish();
                }
                // With a null or empty list, nothing is returned and the screen stays open.
                break;
        }
    }
}
