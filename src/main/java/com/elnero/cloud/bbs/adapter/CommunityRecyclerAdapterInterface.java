/*
 * Defines the operations that CommunityRecyclerAdapter implements for filling, reading and editing
 * its entity list and for setting its event listener.
 */
package com.elnero.cloud.bbs.adapter;

import com.elnero.cloud.bbs.entity.CommunityEntity;
import com.elnero.cloud.bbs.model.CommunityRecyclerAdapterListener;
import com.elnero.cloud.bbs.provider.CommunityProvider;

import java.util.List;

public interface CommunityRecyclerAdapterInterface {

    void setDataProvider(CommunityProvider provider);

    void setAdapterListener(CommunityRecyclerAdapterListener adapterListener);

    List<CommunityEntity> getDataSource();

    CommunityEntity getItem(int position);

    void addItem(CommunityEntity entity);

    boolean removeItem(CommunityEntity entity);

    boolean removeItem(int position);
}
