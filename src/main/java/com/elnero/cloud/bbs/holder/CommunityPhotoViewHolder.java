/*
 * Binds an item with a title and images to one row: header, footer, title and an image grid
 * showing uriKey. When the item's userId matches the signed-in user's usid, the header gets
 * setCommunityCare and no care click is wired. Care, share and image clicks go to the adapter's
 * listener with an action code, and nothing is wired when the listener is null.
 */
package com.elnero.cloud.bbs.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnero.cloud.bbs.CommunityParameter;
import com.elnero.cloud.bbs.R;
import com.elnero.cloud.bbs.entity.CommunityEntity;
import com.elnero.cloud.bbs.model.CommunityGridOnItemClickListener;
import com.elnero.cloud.bbs.view.CommunityBottomLayout;
import com.elnero.cloud.bbs.view.CommunityGridView;
import com.elnero.cloud.bbs.view.CommunityTopLayout;
import com.elnero.commonality.utils.MemberProfileUtil;

public class CommunityPhotoViewHolder extends CommunityBaseViewHolder {
    private CommunityTopLayout topLayout;
    private CommunityGridView gridView;
    private CommunityBottomLayout bottomLayout;

    private TextView titleText;

    public CommunityPhotoViewHolder(View itemView) {
        super(itemView);

        topLayout = rootView.findViewById(R.id.community_photo_top);
        gridView = rootView.findViewById(R.id.community_photo_grid);
        bottomLayout = rootView.findViewById(R.id.community_photo_bottom);

        titleText = rootView.findViewById(R.id.community_photo_title);
    }

    @Override
    public void layoutViews(CommunityEntity entity, int position) {
        topLayout.setCommunityType(mAdapter.getCommunityType());
        topLayout.setDataSource(mAdapter.getCommunityType(), entity);
        // The signed-in user's usid is turned into a String with "" + before it is compared; a
        // null userId never matches it.
        if (TextUtils.equals(entity.getUserId(), ""+MemberProfileUtil.getInstance().getUsid())){
            topLayout.setCommunityCare();
        }
        bottomLayout.setDataSource(entity);

        // A null title shows as the text "null" because of the "" + prefix.
        titleText.setText(""+entity.getTitle());

        // A null or empty uriKey hides the grid. Otherwise the grid is given a maximum of 3 and
        // then the list.
        if (entity.getUriKey()==null || entity.getUriKey().size()==0){
            gridView.setVisibility(View.GONE);
        }else {
            gridView.setVisibility(View.VISIBLE);
            gridView.setMaxNum(3);
            gridView.setDataSource(entity.getUriKey());
        }

        // Without a listener, binding stops after the views are filled.
        if (mAdapter.getAdapterListener() == null){
            return;
        }

        //点击关注
        if (!TextUtils.equals(entity.getUserId(), ""+MemberProfileUtil.getInstance().getUsid())){
            // Reports the row position captured at bind time.
            topLayout.setCareBackgroundOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.getAdapterListener().onItemClick(
                            CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_CARE,entity,position);
                }
            });
        }

        bottomLayout.setShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.getAdapterListener().onItemClick(
                        CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_SHARE, entity, position);
            }
        });

        // Reports gridPosition, the image index within the grid, rather than the row position.
        gridView.setAdapterItemClick(new CommunityGridOnItemClickListener() {
            @Override
            public void onItemClick(int gridPosition) {
                mAdapter.getAdapterListener().onItemClick(
                        CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_IMAGE, entity, gridPosition);
            }
        });
    }
}
