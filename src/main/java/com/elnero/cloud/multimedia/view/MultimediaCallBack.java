/*
 * Receives a loaded result object or an integer status code.
 */
package com.elnero.cloud.multimedia.view;

public interface MultimediaCallBack {

    void onSuccess(Object o);

    void onError(int code);

}
