/*
 * Holds the in-memory list of community entities behind a CommunityRecyclerAdapter and applies
 * edits to it: appending loaded entries, deleting or replacing items by position or model id, and
 * copying subscribe state across one user's entries. Each delete, update or clear that changes the
 * list then calls notifyDataSetChanged on the attached adapter, if one is set. setDataSource does
 * not notify the adapter itself.
 */
package com.elnero.cloud.bbs.provider;

import android.text.TextUtils;

import com.elnero.cloud.bbs.CommunityParameter;
import com.elnero.cloud.bbs.adapter.CommunityRecyclerAdapter;
import com.elnero.cloud.bbs.entity.CommunityEntity;
import com.elnero.cloud.bbs.util.CommunitySortUtil;

import java.util.ArrayList;
import java.util.List;

public class CommunityProvider implements CommunityProviderInterface {

    /**
     * getDataSource hands out this live list. sortXQ refills this same object, so a reference
     * taken earlier stays current after setDataSource.
     */
    private List<CommunityEntity> dataSource = new ArrayList<>();
    /**
     * Optional. While it is null, edits change the list without any view refresh.
     */
    private CommunityRecyclerAdapter adapter;
    private int communityType = CommunityParameter.COMMUNITY_XQ;

    @Override
    public List<CommunityEntity> getDataSource() {
        return dataSource;
    }

    @Override
    public void setDataSource(int type, List<CommunityEntity> dataSource) {
        this.communityType = type;
        this.dataSource.addAll(dataSource);
        if (type == CommunityParameter.COMMUNITY_XQ || type == CommunityParameter.COMMUNITY_FRIEND_CIRCLE) {
            //去除重复数据并排序
            this.dataSource = CommunitySortUtil.sortXQ(this.dataSource);
        }
    }

    @Override
    public void setCommunityType(int communityType) {
        this.communityType = communityType;
    }

    @Override
    public int getCommunityType() {
        return communityType;
    }

    @Override
    public boolean deleteMultimedia(int position) {
        if (dataSource.size() == 0)
            return false;
        dataSource.remove(position);
        updateAdapter();
        return true;
    }

    @Override
    public boolean deleteMultimedia(String id) {
        boolean flag = false;
        for (int i = 0; i < dataSource.size(); i++) {
            if (TextUtils.equals(dataSource.get(i).getModelId(), id)) {
                dataSource.remove(i);
                flag = true;
                break;
            }
        }
        if (flag) {
            updateAdapter();
        }
        return flag;
    }

    @Override
    public boolean updateMultimedia(CommunityEntity entity) {
        boolean flag = false;
        for (int i = 0; i < dataSource.size(); i++) {
            CommunityEntity entityTemp = dataSource.get(i);
            //判断 ID
            if (TextUtils.equals(entity.getModelId(), entityTemp.getModelId())) {
                dataSource.remove(i);
                dataSource.add(i, entity);
                flag = true;
                break;
            }
        }
        if (flag) {
            updateAdapter();
        }
        return flag;
    }

    @Override
    public boolean updateMultimediaCare(CommunityEntity entity) {
        boolean flag = false;
        for (int i = 0; i < dataSource.size(); i++) {
            CommunityEntity entityTemp = dataSource.get(i);
            //判断 userID
            if (TextUtils.equals(entity.getUserId(), entityTemp.getUserId())) {
                entityTemp.setSubscribe(entity.getSubscribe());
                flag = true;
            }
        }

        if (flag) {
            updateAdapter();
        }
        return flag;
    }

    @Override
    public boolean updateMultimedia(List<CommunityEntity> dataList) {
        boolean flag = false;
        for (int i = 0; i < dataSource.size(); i++) {
            for (int j = 0; j < dataList.size(); j++) {
                CommunityEntity entity = dataList.get(j);
                if (dataSource.get(i).getModelId().equals(entity.getModelId())) {
                    dataSource.remove(i);
                    dataSource.add(i, entity);
                    dataList.remove(j);
                    flag = true;
                    break;
                }
            }
        }
        if (flag) {
            updateAdapter();
        }
        return flag;
    }

    @Override
    public void attachAdapter(CommunityRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Refreshes only when there was something to remove. clear below always refreshes.
     */
    public void clearDataSource() {
        if (dataSource.size() != 0) {
            dataSource.clear();
            updateAdapter();
        }
    }

    public void clear() {
        dataSource.clear();
        updateAdapter();
    }

    private void updateAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
