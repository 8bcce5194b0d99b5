/*
 * Saves a list as one JSON array string under a key, and reads it back element by element into a
 * given bean class, using Gson for both directions.
 */
package com.elnero.commonality.search.tool;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.LinkedList;
import java.util.List;

/** Lists of beans kept as JSON in SharedPreferences. */
public class SharedPreferenceUtils {

    /** The list stored under key, empty when there is none. */
    public static <T> LinkedList<T> getListData(SharedPreferences preferences, String key, Class<T> cls) {
        LinkedList<T> list = new LinkedList<>();
        String json = preferences.getString(key, null);
        if (json == null) return list;
        try {
            Gson gson = new Gson();
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            // Each element is converted on its own so that its type comes from cls, which a
            // generic List type cannot carry at runtime.
            for (JsonElement e : array) list.add(gson.fromJson(e, cls));
        } catch (RuntimeException e) {
            // Malformed or non-array JSON, or an element that does not fit cls, yields an empty
            // list rather than a partial one.
            list.clear();
        }
        return list;
    }

    public static boolean putData(SharedPreferences preferences, String key, List<?> list) {
        // commit() writes synchronously and returns whether the write succeeded.
        return preferences.edit().putString(key, new Gson().toJson(list)).commit();
    }
}
