/*
 * Shows the user's music items in a MultimediaLayout and routes its events to other screens.
 * Tapping an item opens MusicDetailsActivity with the entity under "bean". The failed-upgrade
 * callback offers MemberStarActivity, and withdrawals go to CommunityManagerKit. The "more" button
 * starts MusicUploadActivity for a result. The list reloads when that upload returns 200, or on
 * resume when the shared static flag Vo.REFRESH is set. The layout is destroyed along with the
 * activity.
 */
package com.elnero.cloud.activity.music;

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

public class MusicActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = MusicActivity.class.getName();

    private LinearLayout close;
    private LinearLayout more;
    private MultimediaLayout multimediaLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so later resumes skip the reload until some other
        // code sets it again.
        if (Vo.REFRESH){
            Vo.REFRESH = false;
            multimediaLayout.refresh();
        }
    }

    private void initView() {
        close = findViewById(R.id.close_music_activity);
        more = findViewById(R.id.music_more);
        multimediaLayout = findViewById(R.id.music_multimedia_layout);
        // The same type value 3 is passed to the comment and bottom views in MusicDetailsActivity.
        multimediaLayout.setMultimediaType(3);
        multimediaLayout.setOnItemClick(new MultimediaView.OnMultimediaOnClickCallBack() {
            @Override
            public void onItemClick(MultimediaEntity entity) {
                Intent intent = new Intent(MusicActivity.this,MusicDetailsActivity.class);
                intent.putExtra("bean",entity);
                startActivity(intent);
            }

            @Override
            public void onUpgrade() {
                // Only a confirmed choice opens the membership screen; declining the dialog does
                // nothing.
                ErrorDialog.getInstance().showError(MusicActivity.this, "永久储存空间不足!", "去升级", new ErrorDialog.ErrorDialogConfirmListener() {
                    @Override
                    public void onConfirm(boolean confirm) {
                        if (confirm) {
                            Intent intent = new Intent(MusicActivity.this, MemberStarActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void revocation(int type, String id) {
                // Type 0 goes to withdrawXq; any other type value goes to withdrawSq.
                if (type == 0) {
                    //删除学区圈
                    CommunityManagerKit.getInstance().withdrawXq(id);
                } else {
                    //删除社区圈
                    CommunityManagerKit.getInstance().withdrawSq(id);
                }
            }
        });
        close.setOnClickListener(this);
        more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_music_activity:
                finish();
                break;
            case R.id.music_more:
                //上传音乐
                Intent intent = new Intent(this, MusicUploadActivity.class);
                // A new, empty entity is sent under the same "bean" key that MusicDetailsActivity
                // uses when it opens the upload screen to edit an existing item.
                MultimediaEntity entity = new MultimediaEntity();
                intent.putExtra("bean", entity);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match, so a cancelled or otherwise-ended upload leaves the list
        // unchanged.
        if (requestCode == 100 && resultCode == 200) {
            multimediaLayout.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(), so the layout is torn down on every path that destroys the
        // activity.
        multimediaLayout.destroy();
    }
}
