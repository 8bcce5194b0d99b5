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
        UUID uuid = UUID.randomUUID();
        // The standard form is 36 characters with hyphens.
        String uuidStr = uuid.toString();
        return uuidStr;
    }

    public String getUUIDReplace() {
        UUID uuid = UUID.randomUUID();
        // With the four hyphens removed, 32 hex characters remain.
        String uuidStr = uuid.toString().replace("-", "");
        return uuidStr;
    }
}
