package com.dalvetec.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class JsonUtils {
    public interface Converter<V> {
        V convert(JSONObject item);
    }

    /**
     * Maps each key of json whose value is an object to that object converted; keys with other
     * values, and objects the converter turns into null, are left out.
     */
    public static <V> HashMap<String, V> toMap(JSONObject json, Converter<V> converter) {
        HashMap<String, V> map = new HashMap<>();
        if (json == null) return map;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject item = json.optJSONObject(key);
            if (item == null) continue;
            V value = converter.convert(item);
            if (value != null) map.put(key, value);
        }
        return map;
    }
}
