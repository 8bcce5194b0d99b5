/*
 * Binds an item with a title, optional body text and optional images to one row: header, footer,
 * title, body and an image grid. When the item's userId matches the signed-in user's usid, the
 * header gets setCommunityCare and no care click is wired. Care, share and image clicks are
 * forwarded to the adapter's listener with an action code, and none are wired when the adapter has
 * no listener.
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

public class CommunityEssayViewHolder extends CommunityBaseViewHolder {
    private CommunityTopLayout topLayout;
    private CommunityGridView gridView;
    private CommunityBottomLayout bottomLayout;

    private TextView titleText;
    private TextView foldTextView;

    public CommunityEssayViewHolder(View itemView) {
        super(itemView);

        topLayout = rootView.findViewById(R.id.community_essay_top);
        gridView = rootView.findViewById(R.id.community_essay_grid);
        bottomLayout = rootView.findViewById(R.id.community_essay_bottom);

        titleText = rootView.findViewById(R.id.community_essay_title);
        foldTextView = rootView.findViewById(R.id.community_essay_content);
    }

    @Override
    public void layoutViews(CommunityEntity entity, int position) {
        topLayout.setCommunityType(mAdapter.getCommunityType());
        topLayout.setDataSource(mAdapter.getCommunityType(), entity);
        // usid is made into a String with "" + so that it can be compared with userId; a null
        // userId never matches.
        if (TextUtils.equals(entity.getUserId(), ""+ MemberProfileUtil.getInstance().getUsid())){
            topLayout.setCommunityCare();
        }
        bottomLayout.setDataSource(entity);

        // The "" + prefix makes a null title show as the text "null".
        titleText.setText("" + entity.getTitle());
        // A null body, an empty body or the literal text "null" hides the body view instead of
        // showing it.
        if (TextUtils.isEmpty(entity.getContent()) || TextUtils.equals("null",entity.getContent())){
            foldTextView.setVisibility(View.GONE);
        }else {
            foldTextView.setVisibility(View.VISIBLE);
            foldTextView.setText(""+entity.getContent());
        }

        // A null or empty uriKey hides the grid. Otherwise the grid gets a maximum of 3 before its
        // data is set.
        if (entity.getUriKey()==null || entity.getUriKey().size()==0){
            gridView.setVisibility(View.GONE);
        }else {
            gridView.setVisibility(View.VISIBLE);
            gridView.setMaxNum(3);
            gridView.setDataSource(entity.getUriKey());
        }

        // Without a listener the row is still filled, but no click handlers are set.
        if (mAdapter.getAdapterListener() == null){
            return;
        }

        //点击关注
        if (!TextUtils.equals(entity.getUserId(), ""+MemberProfileUtil.getInstance().getUsid())){
            // The entity and the row position are captured when the row is bound and reported as
            // they were then.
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

        // Image clicks report gridPosition, the index inside the grid, in place of the row
        // position, so the receiver must identify the item by the entity argument.
        gridView.setAdapterItemClick(new CommunityGridOnItemClickListener() {
            @Override
            public void onItemClick(int gridPosition) {
                mAdapter.getAdapterListener().onItemClick(
                        CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_IMAGE, entity, gridPosition);
            }
        });
    }
}
