package com.quaviren.utility;

import com.quaviren.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * Reads the level data shipped in assets: level.json is one level (an object of strings), and
 * demolevels.json is the tutorial, an array of such objects, one per step.
 */
public class PlistReader {

    /**
     * The level the game plays, or null when it cannot be read.
     */
    public static Map<String, String> readPlist() {
        try {
            return toMap(new JSONObject(readAsset("level.json")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Step 1 is the first entry. Past the last step, or if the file cannot be read, the map is
     * empty, which has no "display" and so ends the tutorial.
     */
    public static Map<String, String> readDemoLevels(int step) {
        try {
            JSONArray steps = new JSONArray(readAsset("demolevels.json"));
            if (step >= 1 && step <= steps.length()) {
                return toMap(steps.getJSONObject(step - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HashMap<String, String>();
    }

    public static String getValue(Map dict, String key) {
        Object value = dict.get(key);
        return value == null ? null : String.valueOf(value);
    }

    private static Map<String, String> toMap(JSONObject object) {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.optString(key));
        }
        return map;
    }

    private static String readAsset(String name) throws Exception {
        InputStream in = MyApplication.getInstance().getAssets().open(name);
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }
}
