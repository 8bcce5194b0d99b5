/*
 * Photo album variant, model type 2: binds the album layout to the base fields and passes the
 * whole URL list to PictureToView.
 */
package com.elnero.cloud.activity.dynamic;

import com.elnero.cloud.R;
import com.elnero.cloud.view.PictureToView;

import java.util.List;

/**
 * 广场相册详情（extras：int id，usid）
 */
public class DynamicPhotoActivity extends DynamicDetailsBaseActivity {

    private PictureToView pictureToView;

    @Override
    protected int getModelType() {
        return 2;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.photo_details);
        initBar(findViewById(R.id.close_photo_details), findViewById(R.id.photo_details_edit));
        titleText = findViewById(R.id.photo_details_title);
        contentText = findViewById(R.id.photo_details_intro);
        pictureToView = findViewById(R.id.photo_details_recycler);
        commentView = findViewById(R.id.photo_details_comment_view);
        bottomView = findViewById(R.id.photo_details_bottom_view);
    }

    @Override
    protected void showMedia(List<String> uriKey) {
        // Unlike the article screen, the view stays visible and simply receives an empty list when
        // there are no images.
        pictureToView.setDataSource(uriKey);
    }
}
