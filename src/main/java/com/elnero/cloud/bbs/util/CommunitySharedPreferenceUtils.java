/*
 * Stores a list in SharedPreferences as one JSON array string under a key and reads it back, with
 * Gson doing both conversions; read with the same key and element class that were used to write.
 */
package com.elnero.cloud.bbs.util;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.LinkedList;
import java.util.List;

/**
 * Package         com.elnero.cloud.bbs.util
 * Description     广场缓存：列表以 json 存入 SharedPreferences
 */
public class CommunitySharedPreferenceUtils {

    /**
     * @return 缓存的列表，没有时为空列表
     */
    public static <T> LinkedList<T> getListData(SharedPreferences preferences, String key, Class<T> cls) {
        LinkedList<T> list = new LinkedList<>();
        String json = preferences.getString(key, null);
        // No stored value returns the new empty list rather than null.
        if (json == null) {
            return list;
        }
        Gson gson = new Gson();
        // The stored string must be a JSON array. Each element is converted to cls separately
        // because the generic element type is erased at runtime.
        for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
            list.add(gson.fromJson(element, cls));
        }
        return list;
    }

    /**
     * 存入列表
     */
    public static <T> void putListData(SharedPreferences preferences, String key, List<T> list) {
        // apply writes to disk in the background, while the new value is readable from the
        // preferences at once.
        preferences.edit().putString(key, new Gson().toJson(list)).apply();
    }
}
