/*
 * Video list screen built around a MultimediaLayout set to content type 4. The layout reports item
 * taps, storage-upgrade prompts and withdrawals back here. Tapping an item opens
 * VideoDetailsActivity with that entity. The "more" button opens VideoUploadActivity with an empty
 * entity and waits for a result. The list is reloaded when the upload screen returns result code
 * 200, or on resume when the shared Vo.REFRESH flag is set. The layout is destroyed together with
 * the activity.
 */
package com.elnero.cloud.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.account.MemberStarActivity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.bbs.CommunityManagerKit;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;
import com.elnero.cloud.multimedia.view.MultimediaLayout;
import com.elnero.cloud.multimedia.view.MultimediaView;
import com.elnero.commonality.Vo;
import com.elnero.commonality.utils.ErrorDialog;

/**
 * 视频列表界面
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = VideoActivity.class.getName();
    private LinearLayout close, more;
    private MultimediaLayout multimediaView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so one set causes exactly one reload even if the
        // screen resumes again.
        if (Vo.REFRESH) {
            Vo.REFRESH = false;
            multimediaView.refresh();
        }
    }

    private void initView() {
        close = findViewById(R.id.close_video_activity);
        more = findViewById(R.id.video_more);
        multimediaView = findViewById(R.id.video_multimedia_layout);
        // Type 4 is the same value VideoDetailsActivity passes to its comment view and bottom bar.
        multimediaView.setMultimediaType(4);
        multimediaView.setOnItemClick(new MultimediaView.OnMultimediaOnClickCallBack() {
            @Override
            public void onItemClick(MultimediaEntity multimediaEntity) {
                Intent intent = new Intent(VideoActivity.this, VideoDetailsActivity.class);
                intent.putExtra("bean", multimediaEntity);
                startActivity(intent);
            }

            @Override
            public void onUpgrade() {
                // Called when permanent storage is full. Confirming the dialog opens
                // MemberStarActivity.
                ErrorDialog.getInstance().showError(VideoActivity.this, "永久储存空间不足!", "去升级", new ErrorDialog.ErrorDialogConfirmListener() {
                    @Override
                    public void onConfirm(boolean isConfirm) {
                        if (isConfirm) {
                            Intent intent = new Intent(VideoActivity.this, MemberStarActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void revocation(int modelType, String modelId) {
                // modelType 0 is withdrawn through withdrawXq, and every other value goes through
                // withdrawSq.
                if (modelType == 0) {
                    //小圈子
                    CommunityManagerKit.getInstance().withdrawXq(modelId);
                } else {
                    //社群
                    CommunityManagerKit.getInstance().withdrawSq(modelId);
                }
            }
        });
        close.setOnClickListener(this);
        more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_video_activity:
                finish();
                break;
            case R.id.video_more:
                Intent intent = new Intent(this, VideoUploadActivity.class);
                // An empty entity is sent here, whereas VideoDetailsActivity sends an existing one
                // for editing.
                MultimediaEntity multimediaEntity = new MultimediaEntity();
                intent.putExtra("bean", multimediaEntity);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the literal result code 200 triggers a reload, not RESULT_OK. The upload screen
        // must therefore return 200 for request code 100.
        if (requestCode == 100 && resultCode == 200) {
            multimediaView.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The layout is torn down together with this screen.
        multimediaView.destroy();
    }
}
