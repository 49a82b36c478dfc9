/*
 * Converts between org.json objects, JSON strings and Java maps so that parse and type errors
 * never escape to callers. The put helpers create the target object when given null, and they skip
 * empty keys and, if asked, empty values. The get helpers turn any failure into a default value.
 * The JsonToHashMap overloads call each other recursively: objects become HashMaps, arrays become
 * lists of maps, and leaf values go through the key/value overload, which sanitizes strings.
 */
package com.belbevo.sdk.channel;

import android.text.TextUtils;

import com.belbevo.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON转换工具类
 */
public class ChannelJsonUtil {

	public static JSONObject put(JSONObject jsonObject, String k, Object v) {
		return put(jsonObject, k, v, true);
	}

	/**
	 * Returns the object that was written to, which is a new one when null is passed, so callers
	 * must use the return value. A null or empty key leaves the object unchanged, and any
	 * exception from JSONObject.put is swallowed.
	 */
	public static JSONObject put(JSONObject jsonObject, String k, Object v, boolean trimEmpty) {
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		}
		if (TextUtils.isEmpty(k)) {
			return jsonObject;
		}
		if (trimEmpty && StringUtils.isEmpty(v)) {
			return jsonObject;
		}
		try {
			jsonObject.put(k, v);
		} catch (Exception ignored) {
		}
		return jsonObject;
	}

	public static JSONObject putString(JSONObject jsonObject, String k, String v) throws JSONException {
		return putString(jsonObject, k, v, true);
	}

	/**
	 * Unlike put, this lets a JSONException from JSONObject.put reach the caller.
	 */
	public static JSONObject putString(JSONObject jsonObject, String k, String v, boolean trimEmpty) throws JSONException {
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		}
		if (TextUtils.isEmpty(k)) {
			return jsonObject;
		}
		if (trimEmpty && TextUtils.isEmpty(v)) {
			return jsonObject;
		}
		return jsonObject.put(k, v);
	}

	/**
	 * 从json对象中获取int数据
	 */
	public static int getInt(JSONObject jsonObj, String key) {
		int temp = 0;
		try {
			// getString turns a stored number into text, so both 12 and "12" give 12. The value
			// "12.5", a missing key or a null object all fall back to 0.
			temp = Integer.parseInt(jsonObj.getString(key));
		} catch (Exception ignore) {
		}

		return temp;
	}

	/**
	 * 从json对象中获取int数据
	 */
	public static int getInt(JSONObject jsonObj, String key, int defaultInt) {
		int temp = defaultInt;
		try {
			temp = Integer.parseInt(jsonObj.getString(key));
		} catch (Exception ignore) {
		}

		return temp;
	}

	/**
	 * 从json对象中获取long数据
	 */
	public static long getLong(JSONObject jsonObj, String key) {
		long temp = 0L;
		try {
			temp = Long.parseLong(jsonObj.getString(key));
		} catch (Exception ignore) {
		}

		return temp;
	}

	/**
	 * 从json对象中获取String数据
	 */
	public static String getString(JSONObject jsonObj, String key) {
		return getString(jsonObj, key, null);
	}

	/**
	 * 从json对象中获取String数据
	 */
	public static String getString(JSONObject jsonObj, String key, String defValue) {
		String str = defValue;
		try {
			str = jsonObj.getString(key);
		} catch (Exception ignore) {
		}

		return str;
	}

	/**
	 * 从json字符串中获取String数据
	 */
	public static String getString(String jsonStr, String key) {
		return getString(jsonStr, key, null);
	}

	/**
	 * 从json字符串中获取String数据
	 */
	public static String getString(String jsonStr, String key, String defValue) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			return getString(jsonObject, key, defValue);
		} catch (JSONException ex) {
			return defValue;
		}
	}

	/**
	 * 从json对象中获取float数据
	 */
	public static float getFloat(JSONObject jsonObj, String key) {
		float temp = 0.0f;
		try {
			temp = Float.parseFloat(jsonObj.getString(key));
		} catch (Exception ignore) {
		}

		return temp;
	}

	/**
	 * 从json对象中获取Boolean数据
	 */
	public static boolean getBoolean(JSONObject jsonObj, String key) {
		return getBoolean(jsonObj, key, false);
	}

	/**
	 * 从json对象中获取Boolean数据
	 */
	public static boolean getBoolean(JSONObject jsonObj, String key, boolean defaultBool) {
		boolean temp = defaultBool;
		try {
			// JSONObject.getBoolean also accepts the strings "true" and "false" in any letter
			// case; any other value keeps the default.
			temp = jsonObj.getBoolean(key);
		} catch (Exception ignore) {
		}

		return temp;
	}

	/**
	 * 从json对象中获取jsonArray
	 */
	public static JSONArray getJsonArray(JSONObject jsonObj, String key) {
		JSONArray array = null;
		try {
			// Null means the key is missing or its value is not an array, so callers must check
			// before use.
			array = jsonObj.getJSONArray(key);
		} catch (Exception ignore) {
		}

		return array;
	}
	
	public static String mapToJsonStr(Map<String, Object> map) {
		// Both a null map and an empty map give an empty string rather than "{}".
		if (map == null || map.isEmpty()) {
			return "";
		}
		JSONObject jsonObject = new JSONObject(map);
    	return jsonObject.toString();
    }
	
	/** 将json字符串转换成HashMap*/
	public static HashMap<String, String> toHashMap(String object) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(object);
			Iterator<?> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = String.valueOf(it.next());
				// For a nested object or array, getString yields its JSON text, so the resulting
				// map is only one level deep with string values.
				String value = jsonObject.getString(key);
				data.put(key, value);
			}
		} catch (JSONException e) {
			// A string that does not parse gives an empty map instead of an exception.
			e.printStackTrace();
		}
		return data;
	}
	
	/** 将json对象转换成Map*/
	public static void JsonToHashMap(JSONObject jsonData, Map<String, Object> map) {
		try {
			Iterator<String> keyStr = jsonData.keys();
			while (keyStr.hasNext()) {

				// Values are stored under the trimmed key.
				String key = keyStr.next().trim();
				// Nested objects recurse into a fresh HashMap, so the caller's map ends up holding
				// maps and lists rather than org.json types.
				if (jsonData.get(key) instanceof JSONObject) {
					HashMap<String, Object> mapObj = new HashMap<String, Object>();
					JsonToHashMap((JSONObject)jsonData.get(key), mapObj);
					map.put(key, mapObj);
				} else if (jsonData.get(key) instanceof JSONArray) {
					ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();

					JsonToHashMap((JSONArray)jsonData.get(key), arrayList);
					map.put(key, arrayList);
				} else {
					JsonToHashMap(key, jsonData.get(key), map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 将json数组转换成List*/
	public static void JsonToHashMap(JSONArray jsonArray, List<Map<String, Object>> map, String... params) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Only object elements are kept. Strings, numbers and nested arrays are skipped,
				// so [1, {"a":2}] yields a list with one map.
				if (jsonArray.get(i) instanceof JSONObject) {
					HashMap<String, Object> mapObj = new HashMap<String, Object>();
					JsonToHashMap((JSONObject) jsonArray.get(i), mapObj);
					map.add(mapObj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 将json的key/value值处理后放入map*/
	public static void JsonToHashMap(String key, Object value, Map<String, Object> map) {
		// The key and any String value are passed through StringUtils.sanitize. Non-string values
		// are stored as they are.
		key = StringUtils.sanitize(key);
	    // filter string values.
	    if (value instanceof String) {
	    	map.put(key, StringUtils.sanitize((String) value));
	    } else {
	      map.put(key, value);
	    }
	}

}
