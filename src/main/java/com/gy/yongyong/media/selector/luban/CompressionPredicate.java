package com.gy.yongyong.media.selector.luban;

/**
 * Decides for each path whether compression should run for that image.
 */
public interface CompressionPredicate {
    /**
     * Determine whether the incoming image needs to be compressed
     *
     * @param path path
     * @return the boolean result
     */
    boolean apply(String path);
}
