package com.gy.yongyong.media.selector.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gy.yongyong.media.selector.R;
import com.gy.yongyong.media.selector.camera.CameraInterface;
import com.gy.yongyong.media.selector.config.MediaSelectorConfig;
import com.gy.yongyong.media.selector.config.MediaType;
import com.gy.yongyong.media.selector.tool.FileUtil;
import com.gy.yongyong.media.selector.tool.ToastUtil;

/**
 * 拍照页面. The camera is a device this host lacks: the shutter takes CameraInterface's generated
 * frame, saves it as a JPEG in the configured camera folder and hands its path to
 * cameraCompleteListener; a video request ("type" MediaType.ofVideo()) also gets a picture.
 */
public class MediaCameraActivity extends AppCompatActivity implements View.OnClickListener {

    public interface MediaCameraCompleteListener {
        void onComplete(String path);
    }

    /**
     * Set by the opener before it starts this page.
     */
    public static MediaCameraCompleteListener cameraCompleteListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_camera_activity);
        int type = getIntent().getIntExtra("type", MediaType.ofAll());
        ((TextView) findViewById(R.id.media_camera_hint)).setText(type == MediaType.ofVideo() ? "轻触拍照（本机无录像）" : "轻触拍照");
        findViewById(R.id.media_camera_capture).setOnClickListener(this);
        findViewById(R.id.media_camera_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.media_camera_capture) {
            String dir = MediaSelectorConfig.getInstance().getCustomPath();
            String path = FileUtil.saveBitmap(TextUtils.isEmpty(dir) ? FileUtil.MEDIA_CAMERA : dir,
                    CameraInterface.takePicture(640, 480));
            if (path == null) {
                ToastUtil.shortToast("拍照失败");
                return;
            }
            if (cameraCompleteListener != null) cameraCompleteListener.onComplete(path);
        }
        finish();
    }
}
