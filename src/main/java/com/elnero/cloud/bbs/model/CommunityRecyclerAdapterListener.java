package com.elnero.cloud.bbs.model;

import com.elnero.cloud.bbs.entity.CommunityEntity;

public interface CommunityRecyclerAdapterListener {
    /**
     * Both callbacks pass the item's position, its entity and a type value chosen by the caller.
     */
    void onItemClick(int position, CommunityEntity model, int type);

    void onItemLongClick(int position, CommunityEntity model,int type);
}
