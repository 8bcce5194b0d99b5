/*
 * Receives the menu entry a user picked from a popup action list.
 */
package com.elnero.cloud.multimedia.window;

public interface OnPopUpWindowListener {
    void onCallBank(PopUpWindowEntity entity);
}
