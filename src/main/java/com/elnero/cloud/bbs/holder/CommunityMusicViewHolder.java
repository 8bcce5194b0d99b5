/*
 * Binds an audio item to one row: header, footer, title and a player layout fed with the first
 * uriKey entry. As in the other post holders, the author check decides between setCommunityCare
 * and a care click. Only care and share clicks are forwarded to the adapter's listener, and there
 * is no image grid.
 */
package com.elnero.cloud.bbs.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnero.cloud.bbs.CommunityParameter;
import com.elnero.cloud.bbs.R;
import com.elnero.cloud.bbs.entity.CommunityEntity;
import com.elnero.cloud.bbs.view.CommunityBottomLayout;
import com.elnero.cloud.bbs.view.CommunityMusicLayout;
import com.elnero.cloud.bbs.view.CommunityTopLayout;
import com.elnero.commonality.utils.MemberProfileUtil;

public class CommunityMusicViewHolder extends CommunityBaseViewHolder {
    private CommunityTopLayout topLayout;
    private CommunityBottomLayout bottomLayout;

    private CommunityMusicLayout musicLayout;

    private TextView textView;

    public CommunityMusicViewHolder(View itemView) {
        super(itemView);

        topLayout = rootView.findViewById(R.id.community_music_top);
        bottomLayout = rootView.findViewById(R.id.community_music_bottom);

        musicLayout = rootView.findViewById(R.id.community_music_ml);
        textView = rootView.findViewById(R.id.community_music_title);
    }

    @Override
    public void layoutViews(CommunityEntity entity, int position) {
        topLayout.setCommunityType(mAdapter.getCommunityType());
        topLayout.setDataSource(mAdapter.getCommunityType(), entity);
        // usid is turned into a String so that it can be compared with userId; for the signed-in
        // user's own item the header's care state is set instead of a care click.
        if (TextUtils.equals(entity.getUserId(), ""+MemberProfileUtil.getInstance().getUsid())){
            topLayout.setCommunityCare();
        }
        bottomLayout.setDataSource(entity);

        // The title is set only when it is non-empty and not the literal text "null".
        // Otherwise the TextView is cleared.
        if (!TextUtils.isEmpty(entity.getTitle()) && !TextUtils.equals("null", entity.getTitle())){
            textView.setText(entity.getTitle());
        } else {
            textView.setText("");
        }


        // Only the first uriKey entry is played. A null or empty list hides musicLayout.
        if (entity.getUriKey()!=null && entity.getUriKey().size()!=0){
            musicLayout.setVisibility(View.VISIBLE);
            musicLayout.setUrl(entity.getUriKey().get(0));
        } else {
            musicLayout.setVisibility(View.GONE);
        }

        // Without an adapter listener the views are filled but no click handlers are attached.
        if (mAdapter.getAdapterListener() == null){
            return;
        }

        //点击关注
        if (!TextUtils.equals(entity.getUserId(), ""+MemberProfileUtil.getInstance().getUsid())){
            // The care click is wired only for items by other users and reports the row position
            // captured at bind time.
            topLayout.setCareBackgroundOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.getAdapterListener().onItemClick(
                            CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_CARE,entity,position);
                }
            });
        }

        // The share click carries the entity and row position as they were when the row was bound.
        bottomLayout.setShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.getAdapterListener().onItemClick(
                        CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_SHARE, entity, position);
            }
        });
    }
}
