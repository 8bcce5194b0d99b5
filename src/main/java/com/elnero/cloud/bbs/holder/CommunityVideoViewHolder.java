/*
 * Binds a video item to one row: header, footer, title and a still frame taken from the first
 * uriKey entry. When the item's userId matches the signed-in user's usid, the header gets
 * setCommunityCare and no care click is wired. Only care and share clicks are forwarded to the
 * adapter's listener, and none are wired when the listener is null.
 */
package com.elnero.cloud.bbs.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnero.cloud.bbs.CommunityKit;
import com.elnero.cloud.bbs.CommunityParameter;
import com.elnero.cloud.bbs.R;
import com.elnero.cloud.bbs.entity.CommunityEntity;
import com.elnero.cloud.bbs.view.CommunityBottomLayout;
import com.elnero.cloud.bbs.view.CommunityTopLayout;
import com.elnero.commonality.utils.MemberProfileUtil;

public class CommunityVideoViewHolder extends CommunityBaseViewHolder {
    private CommunityTopLayout topLayout;
    private CommunityBottomLayout bottomLayout;
    private TextView titleText;

    private ImageView thumbnailImage;

    public CommunityVideoViewHolder(View itemView) {
        super(itemView);

        topLayout = rootView.findViewById(R.id.community_video_top);
        bottomLayout = rootView.findViewById(R.id.community_video_bottom);

        titleText = rootView.findViewById(R.id.community_video_title);

        thumbnailImage = rootView.findViewById(R.id.community_video_thumbnail);
    }

    @Override
    public void layoutViews(CommunityEntity entity, int position) {
        topLayout.setCommunityType(mAdapter.getCommunityType());
        topLayout.setDataSource(mAdapter.getCommunityType(), entity);
        // usid is made into a String with "" + so that it can be compared with userId.
        if (TextUtils.equals(entity.getUserId(), ""+MemberProfileUtil.getInstance().getUsid())){
            topLayout.setCommunityCare();
        }
        bottomLayout.setDataSource(entity);

        // A null title appears as the text "null" because of the "" + prefix.
        titleText.setText(""+entity.getTitle());

        // thumbnail(0.1f) first shows a tenth-size version. The same drawable serves as
        // placeholder and error image, and dontAnimate skips the fade-in. With no uriKey entry no
        // load is started.
        if (entity.getUriKey()!=null && entity.getUriKey().size()!=0){
            String url = entity.getUriKey().get(0);
            // frame(1000000) takes the thumbnail from the video at 1 second (microseconds)
            Glide.with(CommunityKit.getAppContext()).load(url).thumbnail(0.1f)
                    .error(R.drawable.loader_error)
                    .placeholder(R.drawable.loader_error)
                    .frame(1000000L)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(thumbnailImage);
        }

        // Without an adapter listener the views are filled but no click handlers are set.
        if (mAdapter.getAdapterListener() == null){
            return;
        }

        //点击关注
        if (!TextUtils.equals(entity.getUserId(), ""+MemberProfileUtil.getInstance().getUsid())){
            // Reports the row position captured when the row was bound.
            topLayout.setCareBackgroundOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.getAdapterListener().onItemClick(
                            CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_CARE,entity,position);
                }
            });
        }

        // The share click carries the entity and position captured at bind time.
        bottomLayout.setShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.getAdapterListener().onItemClick(
                        CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_SHARE, entity, position);
            }
        });

    }
}
