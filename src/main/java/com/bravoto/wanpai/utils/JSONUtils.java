package com.bravoto.wanpai.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flattens one level of JSON into Strings: numbers as their text, nested objects and arrays as
 * their JSON text, null as "null".
 */
public class JSONUtils {

    /** Every top-level value of a JSON object; empty when the text is missing or no object. */
    public static Map<String, String> parseKeyAndValueToMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, String.valueOf(object.get(key)));
            }
        } catch (JSONException e) {
            // not a JSON object: the map stays empty
        }
        return map;
    }

    /** One map per element of a JSON array; null when the text is missing or no array. */
    public static ArrayList<Map<String, String>> parseKeyAndValueToMapList(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<Map<String, String>> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(parseKeyAndValueToMap(String.valueOf(array.get(i))));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
