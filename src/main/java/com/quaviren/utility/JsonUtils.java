package com.quaviren.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON to plain Java: objects become HashMap, arrays ArrayList, null becomes null, and numbers,
 * strings and booleans stay as org.json gives them. Both collections are Serializable.
 */
public class JsonUtils {

    public static Map<String, Object> dataFromJson(String json) throws JSONException {
        return jsonToMap(new JSONObject(json));
    }

    public static Map<String, Object> jsonToMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    /**
     * With a key, collects that key's value from each object of the array; without one, converts
     * every element.
     */
    public static List<Object> toList(JSONArray array, String key) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (key != null) {
                value = ((JSONObject) value).opt(key);
            }
            list.add(fromJson(value));
        }
        return list;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value, null);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
