/*
 * Shows the promotion menu screen and sends each tap to another screen. initView finds the six
 * clickable layouts and points all of them at this activity's onClick, which dispatches on the
 * view id. The three service entries open the same PromotionServiceActivity and differ only in the
 * int extra "type" (1, 2 or 3). That screen reads the extra to choose its title, its text and the
 * type it submits.
 */
package com.elnero.cloud.activity.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;

public class PromotionActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = PromotionActivity.class.getName();

    private LinearLayout close;

    private RelativeLayout codeBackground;

    private LinearLayout camera, photo, write, recordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_activity);

        // Must run after setContentView, because findViewById looks up views in the inflated
        // layout.
        initView();

    }

    private void initView() {
        close = (LinearLayout) findViewById(R.id.close_promotion);
        codeBackground = (RelativeLayout) findViewById(R.id.promotion_to_qr_code);
        camera = (LinearLayout) findViewById(R.id.promotion_camera_service);
        photo = (LinearLayout) findViewById(R.id.promotion_photo_service);
        write = (LinearLayout) findViewById(R.id.promotion_write_service);
        recordButton = (LinearLayout) findViewById(R.id.promotion_record);

        close.setOnClickListener(this);
        codeBackground.setOnClickListener(this);
        camera.setOnClickListener(this);
        photo.setOnClickListener(this);
        write.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here do nothing. Close finishes this screen, and the other entries start
        // a new activity on top of it, leaving this one on the back stack.
        switch (view.getId()) {
            case R.id.close_promotion:
                finish();
                break;

            case R.id.promotion_to_qr_code :
                Intent intent = new Intent(this, PromotionQrCodeActivity.class);
                startActivity(intent);
                break;

            case R.id.promotion_record:
                Intent recordIntent = new Intent(this, PromotionRecordActivity.class);
                startActivity(recordIntent);
                break;

            case R.id.promotion_camera_service:
                Intent cameraIntent = new Intent(this, PromotionServiceActivity.class);
                // PromotionServiceActivity turns type 1 into submit type 4; type 2 stays 2 and
                // type 3 becomes 1.
                cameraIntent.putExtra("type", 1);
                startActivity(cameraIntent);
                break;

            case R.id.promotion_photo_service:
                Intent photoIntent = new Intent(this, PromotionServiceActivity.class);
                photoIntent.putExtra("type", 2);
                startActivity(photoIntent);
                break;

            case R.id.promotion_write_service:
                Intent writeService = new Intent(this, PromotionServiceActivity.class);
                writeService.putExtra("type", 3);
                startActivity(writeService);
                break;
        }
    }
}
