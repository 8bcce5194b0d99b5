/*
 * Callback reporting the position of the tapped grid cell.
 */
package com.elnero.cloud.bbs.model;

public interface CommunityGridOnItemClickListener {
    void onItemClick(int position);
}
