/*
 * Gathers request parameters by name and joins them as name=value pairs separated by &; an empty
 * set gives an empty string.
 */
package com.elnero.commonality.service;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NameValuePair {
    private HashMap<String, Object> _lst = new HashMap<String, Object>();

    /**
     * A repeated name overwrites its earlier value.
     */
    public void add(String name, Object param) {
        _lst.put(name, param);
    }

    public String entry() {
        String entry = "";
        for (Map.Entry<String, Object> item : _lst.entrySet()) {
            // HashMap order is unspecified, so a=1 and b=2 may come out as b=2&a=1, and a null
            // value is written as the text null.
            if (TextUtils.isEmpty(entry))
                entry = item.getKey() + "=" + item.getValue();
            else
                entry += "&" + item.getKey() + "=" + item.getValue();
        }
        return entry;
    }

}
