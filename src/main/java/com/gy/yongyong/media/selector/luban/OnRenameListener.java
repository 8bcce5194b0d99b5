package com.gy.yongyong.media.selector.luban;

/**
 * Maps an original file path to the path used for its cached compressed image.
 */
public interface OnRenameListener {
    /**
     * call when rename image cache
     *
     * @param filePath original filepath
     * @return cache image filepath
     */
    String rename(String filePath);
}
