/*
 * Article variant, model type 1: binds the article layout's views to the base class fields and
 * shows the images in a PictureToView, hiding it when there are none.
 */
package com.elnero.cloud.activity.dynamic;

import android.view.View;

import com.elnero.cloud.R;
import com.elnero.cloud.view.PictureToView;

import java.util.List;

/**
 * 广场文章详情（extras：int id，usid）
 */
public class DynamicArticleDetailsActivity extends DynamicDetailsBaseActivity {

    private PictureToView pictureToView;

    @Override
    protected int getModelType() {
        return 1;
    }

    @Override
    protected void initView() {
        // The layout must be set first, because the base onCreate calls initView and then uses the
        // fields assigned here at once.
        setContentView(R.layout.article_detail);
        initBar(findViewById(R.id.close_article_detail), findViewById(R.id.article_detail_edit));
        titleText = findViewById(R.id.article_details_title);
        contentText = findViewById(R.id.article_details_content);
        bottomView = findViewById(R.id.article_details_bottom_view);
        pictureToView = findViewById(R.id.article_details_picture_view);
        commentView = findViewById(R.id.article_details_comment_view);
    }

    @Override
    protected void showMedia(List<String> uriKey) {
        // uriKey is never null, since the base class always builds a list, possibly an empty one.
        if (uriKey.size() == 0) {
            pictureToView.setVisibility(View.GONE);
        } else {
            pictureToView.setDataSource(uriKey);
        }
    }
}
