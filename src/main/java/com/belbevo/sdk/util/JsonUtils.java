/*
 * Static helpers that write values into org.json objects, skipping empty keys and optionally empty
 * values. They read typed values back with fallback defaults instead of exceptions, and flatten a
 * JSON tree into nested maps and lists. Most readers fetch the field as a string and parse it, so
 * a number stored as a quoted string reads the same as a plain number. The three JsonToHashMap
 * overloads call each other recursively: objects become HashMaps, arrays become lists of maps, and
 * leaf values pass through StringUtils.sanitize before being stored.
 */
package com.belbevo.sdk.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonUtils
 * <p>
 * 生成与解析 json，并清理 json 中的字符串
 */
public class JsonUtils {


    /**
     * 将键值对现存入json
     * 可进行空值过滤
     */
    public static JSONObject put(JSONObject jsonObject, String key, Object value) {
        return JsonUtils.put(jsonObject, key, value, true);
    }

    /**
     * 将键值对现存入json
     * 可进行空值过滤
     *
     * @param discardNullValue true抛弃空值
     */
    public static JSONObject put(JSONObject jsonObject, String key, Object value, boolean discardNullValue) {
        // A null target is replaced by a fresh object, which reaches the caller only through the
        // return value.
        if (null == jsonObject) {
            jsonObject = new JSONObject();
        }
        if (TextUtils.isEmpty(key)) {
            return jsonObject;
        }
        // Emptiness is judged by StringUtils.isEmpty on the raw Object; with discardNullValue
        // false the value goes in as given.
        if (discardNullValue && StringUtils.isEmpty(value)) {
            return jsonObject;
        }
        // An exception from put, such as for a non-finite double, is swallowed and the object is
        // returned without that key.
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    public static JSONObject putString(JSONObject jsonObject, String key, String value) throws JSONException {
        return JsonUtils.putString(jsonObject, key, value, true);
    }

    /**
     * @param discardNullValue true抛弃空值
     */
    public static JSONObject putString(JSONObject jsonObject, String key, String value, boolean discardNullValue) throws JSONException {
        if (null == jsonObject) {
            jsonObject = new JSONObject();
        }
        if (TextUtils.isEmpty(key)) {
            return jsonObject;
        }
        if (discardNullValue && TextUtils.isEmpty(value)) {
            return jsonObject;
        }
        // Unlike put(), a JSONException from this call propagates to the caller.
        return jsonObject.put(key, value);
    }


    /**
     * 从JSONObject中获取int
     */
    public static int getInt(JSONObject jsonObj, String key) {
        int temp = 0;
        try {
            // Reading through getString and then parsing accepts both 5 and "5"; a value such as
            // 5.0, a missing key or a null jsonObj falls into the catch and yields 0.
            String tempStr = jsonObj.getString(key);
            temp = Integer.parseInt(tempStr);
        } catch (Exception e) {
        }
        return temp;
    }

    /**
     * 从JSONObject中获取int
     */
    public static int getInt(JSONObject jsonObj, String key, int defValue) {
        // Same parsing as above, but failure returns defValue: a missing key with defValue -1
        // returns -1.
        int temp = 0;
        try {
            String tempStr = jsonObj.getString(key);
            temp = Integer.parseInt(tempStr);
        } catch (Exception e) {
            temp = defValue;
        }
        return temp;
    }

    /**
     * 从JSONObject中获取long
     */
    public static long getLong(JSONObject jsonObj, String key) {
        long temp = 0;
        try {
            String tempStr = jsonObj.getString(key);
            temp = Long.parseLong(tempStr);
        } catch (Exception e) {
        }
        return temp;
    }

    // 从JSONObject中获取String
    public static String getString(JSONObject jsonObj, String key) {
        return getString(jsonObj, key, null);
    }

    // 从JSONObject中获取String
    public static String getString(JSONObject jsonObj, String key, String defValue) {
        String temp = "";
        try {
            // On a missing key or a null jsonObj the catch returns defValue, so the initial empty
            // string is never returned.
            temp = jsonObj.getString(key);
        } catch (Exception e) {
            temp = defValue;
        }
        return temp;
    }

    // 从json字符串中获取String
    public static String getString(String json, String key) {
        return getString(json, key, null);
    }

    // 从json字符串中获取String
    public static String getString(String json, String key, String defValue) {
        try {
            // Text that does not parse as a JSON object returns defValue.
            JSONObject jsonObject = new JSONObject(json);
            return JsonUtils.getString(jsonObject, key, defValue);
        } catch (JSONException jsonException) {
        }
        return defValue;
    }

    /**
     * 从JSONObject中获取float
     */
    public static float getFloat(JSONObject jsonObj, String key) {
        float temp = 0;
        try {
            String tempStr = jsonObj.getString(key);
            temp = Float.parseFloat(tempStr);
        } catch (Exception e) {
        }

        return temp;
    }

    /**
     * 从JSONObject中获取boolean
     */
    public static boolean getBoolean(JSONObject jsonObj, String key) {
        return getBoolean(jsonObj, key, false);
    }

    /**
     * 从JSONObject中获取boolean
     */
    public static boolean getBoolean(JSONObject jsonObj, String key, boolean def) {
        boolean temp;
        try {
            // org.json's getBoolean also accepts the strings "true" and "false" in any case; any
            // other value or a missing key returns def.
            temp = jsonObj.getBoolean(key);
        } catch (Exception e) {
            temp = def;
        }

        return temp;
    }

    /**
     * 从JSONObject中获得JSONArray
     */
    public static JSONArray getJsonArray(JSONObject jsonObj, String key) {
        JSONArray array = null;
        try {
            // Returns null, not an empty array, when the key is missing or holds something other
            // than an array.
            array = jsonObj.getJSONArray(key);
        } catch (Exception e) {
        }
        return array;
    }

    public static String mapToJsonStr(Map<String, Object> paramsMap) {
        // A null or empty map gives an empty string rather than "{}".
        if (null != paramsMap && !paramsMap.isEmpty()) {
            return new JSONObject(paramsMap).toString();
        }
        return "";
    }

    public static HashMap<String, String> toHashMap(String ext) {
        HashMap<String, String> data = new HashMap<String, String>();
        try {
            // Every value, nested objects and arrays included, is stored as its string form from
            // getString; text that fails to parse leaves the map empty.
            JSONObject pJson = new JSONObject(ext);

            Iterator<String> it = pJson.keys();
            while (it.hasNext()) {
                String key = String.valueOf(it.next());
                String value = pJson.getString(key);
                data.put(key, value);
            }

            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 遍历JsonObject
     */
    public static void JsonToHashMap(JSONObject jsonData, Map<String, Object> map) {
        try {
            for (Iterator<String> keyStr = jsonData.keys(); keyStr.hasNext(); ) {
                // The trimmed key is used both for the lookup and as the map key; if the object
                // has no entry under the trimmed form, get() throws and the catch ends the loop,
                // leaving later keys unvisited.
                String key = keyStr.next().trim();

                if (jsonData.get(key) instanceof JSONObject) {
                    HashMap<String, Object> mapObj = new HashMap<String, Object>();
                    JsonToHashMap((JSONObject) jsonData.get(key), mapObj);
                    map.put(key, mapObj);
                } else if (jsonData.get(key) instanceof JSONArray) {
                    // Arrays become a list of maps built by the array overload below.
                    List<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
                    JsonToHashMap((JSONArray) jsonData.get(key), arrayList);
                    map.put(key, arrayList);
                } else {
                    JsonToHashMap(key, jsonData.get(key), map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 遍历JsonArray
     */
    public static void JsonToHashMap(JSONArray array, List<Map<String, Object>> list, String... childName) {

        try {
            for (int i = 0; i < array.length(); i++) {
                // Only object elements are converted and added; strings, numbers and nested arrays
                // inside the array do not appear in the list.
                if (array.get(i) instanceof JSONObject) {
                    HashMap<String, Object> mapNew = new HashMap<String, Object>();
                    JsonToHashMap((JSONObject) array.get(i), mapNew);
                    list.add(mapNew);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void JsonToHashMap(String key, Object value, Map<String, Object> map) {
        // Leaf keys and string values pass through StringUtils.sanitize; numbers, booleans and
        // other non-string leaves are stored unchanged.
        key = StringUtils.sanitize(key);

        if (value instanceof String) {
            map.put(key, StringUtils.sanitize((String) value));
        } else {
            map.put(key, value);
        }
    }
}
