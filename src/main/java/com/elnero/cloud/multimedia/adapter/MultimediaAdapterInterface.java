/*
 * Declares what a multimedia adapter exposes to the rest of the code: item lookup by position and
 * taking its data from a provider.
 */
package com.elnero.cloud.multimedia.adapter;

import com.elnero.cloud.multimedia.entity.MultimediaEntity;
import com.elnero.cloud.multimedia.view.MultimediaProvider;

/**
 * 适配器交互
 * Adapter
 */
public interface MultimediaAdapterInterface {
    MultimediaEntity getItem(int position);

    void setDataProvider(MultimediaProvider dataProvider);
}
