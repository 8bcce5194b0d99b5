/*
 * Contract for the store behind a community list: it reads and appends entities, tracks the feed
 * type, edits items by position, id or user, and binds an adapter to refresh.
 */
package com.elnero.cloud.bbs.provider;

import com.elnero.cloud.bbs.adapter.CommunityRecyclerAdapter;
import com.elnero.cloud.bbs.entity.CommunityEntity;

import java.util.List;

public interface CommunityProviderInterface {

    List<CommunityEntity> getDataSource();

    void setDataSource(int type, List<CommunityEntity> dataSource);

    void setCommunityType(int communityType);

    int getCommunityType();

    boolean deleteMultimedia(int position);

    boolean deleteMultimedia(String id);

    boolean updateMultimedia(CommunityEntity entity);

    boolean updateMultimediaCare(CommunityEntity entity);

    boolean updateMultimedia(List<CommunityEntity> dataList);

    void attachAdapter(CommunityRecyclerAdapter adapter);

}
