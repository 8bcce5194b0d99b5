package com.elnero.cloud.bbs.model;

import com.elnero.cloud.bbs.entity.CommunityEntity;

public interface CommunityRecyclerAdapterListener {
    /**
     * Both callbacks pass an event type (CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_*), the
     * item's entity and a position.
     */
    void onItemClick(int type, CommunityEntity model, int position);

    void onItemLongClick(int type, CommunityEntity model,int position);
}
