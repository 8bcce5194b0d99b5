// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit.utils): plain values and lists (as JSON) in SharedPreferences.
package com.tencent.qcloud.tim.uikit.utils;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.LinkedList;

public class SharedPreferenceUtils {
    private static final Gson GSON = new Gson();

    /** Strings, numbers and booleans as themselves, anything else (lists) as JSON. */
    public static boolean putData(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor e = sp.edit();
        if (value == null) e.remove(key);
        else if (value instanceof String) e.putString(key, (String) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else e.putString(key, GSON.toJson(value));
        return e.commit();
    }

    /** The list stored under key, empty if none. */
    public static <T> LinkedList<T> getListData(SharedPreferences sp, String key, Class<T> cls) {
        LinkedList<T> out = new LinkedList<>();
        String json = sp.getString(key, null);
        if (json == null || json.isEmpty()) return out;
        try {
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (JsonElement el : array) out.add(GSON.fromJson(el, cls));
        } catch (RuntimeException ignored) {
        }
        return out;
    }
}
