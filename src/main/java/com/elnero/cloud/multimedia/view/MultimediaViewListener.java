/*
 * Callback for item taps and long presses, carrying the action code, the item and its list
 * position.
 */
package com.elnero.cloud.multimedia.view;

import com.elnero.cloud.multimedia.entity.MultimediaEntity;

public interface MultimediaViewListener {
    void onItemClick(int function, MultimediaEntity entity, int position);

    void onItemLongClick(int function, MultimediaEntity entity, int position);
}
