/*
 * Screen listing article-type multimedia entries. Tapping an entry opens a detail screen, and the
 * "more" button opens a publish screen for a new entry. The list is reloaded when the publish
 * screen reports success or when a shared static refresh flag is set on resume. The layout's
 * upgrade prompt leads to the membership screen, and its withdraw callback forwards ids to the
 * community manager.
 */
package com.elnero.cloud.activity.article;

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

public class ArticleActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout close;
    private LinearLayout more;

    private MultimediaLayout multimediaLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_activity);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Vo.REFRESH is a shared static flag, and it is cleared before refreshing so one setting
        // causes exactly one reload.
        if (Vo.REFRESH) {
            Vo.REFRESH = false;//重置刷新条件
            multimediaLayout.refresh();
        }
    }

    private void initView() {
        close = findViewById(R.id.close_article_activity);
        more = findViewById(R.id.article_activity_more);
        multimediaLayout = findViewById(R.id.article_multimedia_layout);
        multimediaLayout.setMultimediaType(1);

        multimediaLayout.setOnItemClick(new MultimediaView.OnMultimediaOnClickCallBack() {
            @Override
            public void onItemClick(MultimediaEntity entity) {
                Intent intent = new Intent(ArticleActivity.this, ArticleDetailActivity.class);
                // The entity goes through the Serializable extra "bean", which
                // ArticleDetailActivity reads back with getSerializableExtra and casts.
                intent.putExtra("bean", entity);
                startActivity(intent);


            }

            @Override
            public void onUpgrade() {
                // Only a confirmed dialog (confirm == true) navigates to MemberStarActivity.
                // Dismissing it does nothing further.
                ErrorDialog.getInstance().showError(ArticleActivity.this,"永久储存空间不足!", "去升级", new ErrorDialog.ErrorDialogConfirmListener() {
                    @Override
                    public void onConfirm(boolean confirm) {
                        if (confirm) {
                            Intent intent = new Intent(ArticleActivity.this, MemberStarActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }

            /*
            * 撤回当前数据
            * */
            @Override
            public void revocation(int type, String id) {
                // Type 0 selects withdrawXq and every other type value selects withdrawSq.
                if (type == 0) {
                    CommunityManagerKit.getInstance().withdrawXq(id);
                }else{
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
            case R.id.close_article_activity:
                finish();
                break;
            case R.id.article_activity_more:
                Intent intent = new Intent(ArticleActivity.this, PublishArticleActivity.class);
                // A blank entity is passed under the same "bean" key the detail screen uses for
                // editing, so the publish screen receives an entity in both flows.
                MultimediaEntity entity = new MultimediaEntity();
                intent.putExtra("bean", entity);

                // Request code 1000 pairs with the check in onActivityResult.
                startActivityForResult(intent, 1000);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match: a result of 2000 for request 1000 reloads the list, and any other
        // combination, including a cancelled return, leaves it as is.
        if (requestCode == 1000 && resultCode == 2000) multimediaLayout.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The layout is torn down after the superclass destroy, once this screen is finishing.
        multimediaLayout.destroy();
    }
}
