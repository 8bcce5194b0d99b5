/*
 * Produces random UUID strings, either in the standard hyphenated 36-character form or with the
 * hyphens removed, leaving 32 hex characters.
 */
package com.elnero.commonality.utils;

import java.util.UUID;

/**
 * description   UUID工具类
 */
public class UUIDUtil {

    /**
     * 获取新实例
     *
     * @return
     */
    public static UUIDUtil getInstance() {
        return new UUIDUtil();
    }

    public String getUUID() {
        return UUID.randomUUID().toString();
    }

    public String getUUIDReplace() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
