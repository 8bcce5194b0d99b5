/*
 * Holds the in-memory list of entities behind a list adapter. Loaded pages are merged by id, while
 * delete and update find entries by position or id and call notifyDataSetChanged on the attached
 * adapter, if there is one.
 */
package com.elnero.cloud.multimedia.view;

import android.text.TextUtils;

import com.elnero.cloud.multimedia.adapter.MultimediaAdapter;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultimediaProvider implements MultimediaProviderInterface {

    /**
     * The owned list is returned directly by getDataSource, so callers see later changes.
     */
    private ArrayList<MultimediaEntity> dataSource;

    private MultimediaAdapter mAdapter;

    public MultimediaProvider() {
        dataSource = new ArrayList<>();
    }

    @Override
    public List<MultimediaEntity> getDataSource() {
        return dataSource;
    }

    @Override
    public void setDataSource(List<MultimediaEntity> list) {
        // the fresh copies go first, so that dropping duplicate ids (keeping the first occurrence)
        // keeps the server's latest version of an edited item
        dataSource.addAll(0, list);
        // For example, held [3, 5] plus new [5', 7] gives [5', 7, 3, 5], and the map keeps 5', 7
        // and 3. Ids must parse as integers or this throws NumberFormatException. The resulting
        // order is the HashMap's rather than the server's, and the adapter is not notified here.
        Map<Integer, MultimediaEntity> map = new HashMap<>();
        for (MultimediaEntity bean : dataSource) {
            int key = Integer.parseInt(bean.getId());
            if (!map.containsKey(key)) {
                map.put(key, bean);
            }
        }
        dataSource.clear();
        dataSource.addAll(map.values());
    }

    @Override
    public boolean deleteMultimedia(int index) {
        // Only the empty case is guarded; an index outside the list still throws from remove.
        if (dataSource.size() == 0)
            return false;
        dataSource.remove(index);
        updateAdapter();
        return true;

    }

    @Override
    public boolean deleteMultimedia(String id) {
        boolean flag = false;

        for (int i = 0; i < dataSource.size(); i++) {
            MultimediaEntity entity = dataSource.get(i);
            if (TextUtils.equals(entity.getId(), id)) {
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
    public boolean updateMultimedia(MultimediaEntity entity) {
        boolean flag = false;


        for (int i = 0; i < dataSource.size(); i++) {
            MultimediaEntity bean = dataSource.get(i);
            if (TextUtils.equals(entity.getId(), bean.getId())) {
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

    /**
     * Removes each matched entry from the caller's entityList, so the list passed in is changed;
     * the inner break moves on to the next held item.
     */
    @Override
    public boolean updateMultimedia(List<MultimediaEntity> entityList) {
        boolean flag = false;

        for (int i = 0; i < dataSource.size(); i++) {
            for (int z = 0; z < entityList.size(); z++) {
                MultimediaEntity newBean = entityList.get(z);
                MultimediaEntity bean = dataSource.get(i);
                if (bean.getId().equals(newBean.getId())) {
                    dataSource.remove(i);
                    dataSource.add(i, newBean);
                    entityList.remove(z);
                    flag = true;
                    break;
                }
            }
        }
        if (flag) {
            updateAdapter();
            return true;
        }
        return false;
    }

    @Override
    public void attachAdapter(MultimediaAdapter adapter) {
        this.mAdapter = adapter;
    }

    public void clear() {
        dataSource.clear();
        updateAdapter();
    }

    private void updateAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
