/*
 * Shows the list of photo albums and sends the user's actions on it to other screens. Tapping an
 * album opens its detail screen, and the add button opens the create screen for a result. The list
 * refreshes when that screen returns result 200, or on resume when the shared Vo.REFRESH flag has
 * been set by an album edit. initView must run before any lifecycle callback touches the list
 * view.
 */
package com.elnero.cloud.activity.photo;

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
 * 电子相册
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = PhotoActivity.class.getName();

    private LinearLayout close, more;
    private MultimediaLayout multimediaView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_activity);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Vo.REFRESH is a shared flag that is set after an album edit succeeds; it is cleared
        // before refreshing so that a later resume does not reload the list again.
        if (Vo.REFRESH) {
            Vo.REFRESH = false;
            multimediaView.refresh();
        }
    }

    private void initView() {
        close = findViewById(R.id.close_photo_activity);
        more = findViewById(R.id.photo_more);
        multimediaView = findViewById(R.id.photo_multimedia_layout);
        multimediaView.setMultimediaType(2);
        multimediaView.setOnItemClick(new MultimediaView.OnMultimediaOnClickCallBack() {
            @Override
            public void onItemClick(MultimediaEntity entity) {
                // The clicked entity travels as the "bean" extra, the key PhotoDetailsActivity
                // reads in its onCreate.
                Intent intent = new Intent(PhotoActivity.this, PhotoDetailsActivity.class);
                intent.putExtra("bean", entity);
                startActivity(intent);
            }

            @Override
            public void onUpgrade() {
                ErrorDialog.getInstance().showError(PhotoActivity.this, "永久储存空间不足!", "去升级", new ErrorDialog.ErrorDialogConfirmListener() {
                    @Override
                    public void onConfirm(boolean confirm) {
                        // Only a confirmed dialog leads to the membership screen; dismissing it
                        // does nothing.
                        if (confirm) {
                            Intent intent = new Intent(PhotoActivity.this, MemberStarActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void revocation(int type, String id) {
                // Type 0 goes to withdrawXq and every other type goes to withdrawSq, with the same
                // id.
                if (type == 0) {
                    CommunityManagerKit.getInstance().withdrawXq(id);
                } else {
                    CommunityManagerKit.getInstance().withdrawSq(id);
                }
            }
        });
        close.setOnClickListener(this);
        more.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_photo_activity:
                finish();
                break;
            case R.id.photo_more:
                Intent intent = new Intent(this, PhotoCreateActivity.class);
                // A freshly constructed entity is sent under "list" instead of an existing album;
                // request code 100 is matched again in onActivityResult.
                intent.putExtra("list", new MultimediaEntity());
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PhotoCreateActivity.setIntentResult returns 200 after a new album is saved, whether or
        // not it was shared; any other result leaves the list as it is.
        if (requestCode == 100 && resultCode == 200) {
            multimediaView.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The multimedia layout is destroyed together with the activity, after the superclass
        // call.
        multimediaView.destroy();
    }
}
