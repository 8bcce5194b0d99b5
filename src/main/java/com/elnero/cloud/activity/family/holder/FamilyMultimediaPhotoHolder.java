/*
 * Binds a photo row: the title, an optional author line and an image grid filled with the entity's
 * URI keys, where tapping an image opens PhotoViewerActivity at that index with the whole key
 * list. It follows the essay holder's binding without the body text, setting each optional view to
 * GONE when its data is missing and back to VISIBLE when present.
 */
package com.elnero.cloud.activity.family.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.PhotoViewerActivity;
import com.elnero.cloud.activity.family.bean.FamilyMultimediaEntity;
import com.elnero.cloud.bbs.CommunityKit;
import com.elnero.cloud.bbs.model.CommunityGridOnItemClickListener;
import com.elnero.cloud.bbs.view.CommunityGridView;

import java.io.Serializable;

public class FamilyMultimediaPhotoHolder extends FamilyMultimediaBaseHolder {

    private TextView titleTextView;
    private CommunityGridView gridView;
    private TextView authorTextView;
    private LinearLayout authorBg;


    public FamilyMultimediaPhotoHolder(View itemView) {
        super(itemView);

        titleTextView = (TextView) contentView.findViewById(R.id.family_photo_multimedia_title);
        gridView = (CommunityGridView) contentView.findViewById(R.id.family_photo_multimedia_item);
        authorTextView = (TextView) contentView.findViewById(R.id.family_photo_multimedia_author);
        authorBg = (LinearLayout) contentView.findViewById(R.id.family_photo_multimedia_author_bg);
    }

    @Override
    public void setDataSource(int position, final FamilyMultimediaEntity entity) {

        // Concatenating with an empty string turns a null title into the text "null".
        titleTextView.setText("" + entity.getTitle());

        if (TextUtils.isEmpty(entity.getUserInfo())) {
            authorBg.setVisibility(View.GONE);
        } else {
            authorBg.setVisibility(View.VISIBLE);
            authorTextView.setText("添加者：" + entity.getUserInfo());
        }

        // A null or empty key list only hides the grid, leaving any earlier data and listener on
        // it unseen.
        if (entity.getUriKey() == null || entity.getUriKey().size() == 0) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            gridView.setMaxNum(3);
            gridView.setDataSource(entity.getUriKey());

            // A new listener is set on each bind and captures this entity, so taps on a recycled
            // row open the current entity's images.
            gridView.setAdapterItemClick(new CommunityGridOnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the application context has no
                    // activity task to start into; e.g. tapping the third image sends index 2.
                    Intent intent = new Intent(CommunityKit.getAppContext(), PhotoViewerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("index", position);
                    intent.putExtra("list", (Serializable) entity.getUriKey());
                    CommunityKit.getAppContext().startActivity(intent);
                }
            });
        }
    }
}
