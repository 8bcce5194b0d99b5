/*
 * Contract for a list of multimedia entities: merge new pages, remove or replace items by position
 * or id, and attach an adapter to notify.
 */
package com.elnero.cloud.multimedia.view;

import com.elnero.cloud.multimedia.adapter.MultimediaAdapter;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;

import java.util.List;

public interface MultimediaProviderInterface {

    List<MultimediaEntity> getDataSource();

    void setDataSource(List<MultimediaEntity> entities);

    /**
     * Removes by list position; the overload below matches on getId instead.
     */
    boolean deleteMultimedia(int index);

    boolean deleteMultimedia(String id);

    boolean updateMultimedia(MultimediaEntity entity);

    boolean updateMultimedia(List<MultimediaEntity> entityList);

    void attachAdapter(MultimediaAdapter adapter);

}
