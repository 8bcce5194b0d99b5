/*
 * Binds a video advertising row: the header gets the whole entity, and the first uri entry is
 * passed to GlideUtils.loadVideo for the image view. No click handlers are wired, and mAdapter is
 * not read here.
 */
package com.elnero.cloud.bbs.holder;

import android.view.View;
import android.widget.ImageView;

import com.elnero.cloud.bbs.R;
import com.elnero.cloud.bbs.entity.CommunityEntity;
import com.elnero.cloud.bbs.view.CommunityAdvertisingTopLayout;
import com.elnero.commonality.glide.GlideUtils;

public class CommunityVideoAdvertisingViewHolder extends CommunityBaseViewHolder {
    private CommunityAdvertisingTopLayout topLayout;

    private ImageView advImage;

    public CommunityVideoAdvertisingViewHolder(View itemView) {
        super(itemView);

        topLayout = rootView.findViewById(R.id.community_video_advertising_top_layout);
        advImage = rootView.findViewById(R.id.community_video_advertising_iv);
    }

    @Override
    public void layoutViews(CommunityEntity entity, int position) {
        topLayout.setDataSource(entity);

        // A null or empty uri list skips the load, leaving the image view as it was.
        if (entity.getUri() != null && entity.getUri().size()!=0){
            GlideUtils.loadVideo(entity.getUri().get(0), advImage);
        }
    }
}
