/*
 * Holds one app configuration (app id, init key, packet id and a debug flag) and converts it to
 * and from JSON, including a whole list stored as one JSON array string. toJson and fromJson use
 * the same four keys, so listToStr and getAppParams reverse each other. containsInList relies on
 * equals, which compares all four fields.
 */
package com.belbevo.miaoyou.demo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppParam implements Serializable {
    private static final long serialVersionUID = 1l;

    /**
     * These key names are the stored JSON format; renaming one means strings written earlier no
     * longer read back into that field.
     */
    private static final String KEY_APP_ID = "AppId";
    private static final String KEY_INIT_KEY = "InitKey";
    private static final String KEY_PACKET_ID = "PacketId";
    private static final String KEY_DEBUG_MODE = "DebugMode";

    private String appId;
    private String initKey;
    private String packetId;
    private boolean debugMode;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getInitKey() {
        return initKey;
    }

    public void setInitKey(String initKey) {
        this.initKey = initKey;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }


    /**
     * TextUtils.equals treats two nulls as equal, so two objects that both have a null packetId
     * and match on the other fields are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AppParam)) {
            return false;
        }
        AppParam appParam = (AppParam) obj;
        return TextUtils.equals(appId, appParam.getAppId()) && TextUtils.equals(initKey, appParam.getInitKey()) && TextUtils.equals(packetId, appParam.getPacketId()) && debugMode == appParam.isDebugMode();
    }

    @Override
    public String toString() {
        return "AppParam{" +
                "appId='" + appId + '\'' +
                ", initKey='" + initKey + '\'' +
                ", packetId='" + packetId + '\'' +
                ", debugMode=" + debugMode +
                '}';
    }

    /**
     * JSONObject.put drops a key whose value is null, so a null field is omitted here and comes
     * back from fromJson as an empty string, which equals does not match against null.
     */
    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_APP_ID, this.appId);
            jsonObject.put(KEY_INIT_KEY, this.initKey);
            jsonObject.put(KEY_PACKET_ID, this.packetId);
            jsonObject.put(KEY_DEBUG_MODE, this.debugMode);
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * optString and optBoolean never throw on a missing key: a missing string comes back as an
     * empty string and a missing flag as false.
     */
    public static AppParam fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        AppParam param = new AppParam();
        param.setAppId(json.optString(KEY_APP_ID));
        param.setInitKey(json.optString(KEY_INIT_KEY));
        param.setPacketId(json.optString(KEY_PACKET_ID));
        param.setDebugMode(json.optBoolean(KEY_DEBUG_MODE));
        return param;
    }

    /**
     * Returns null only for null or empty input; if parsing fails part way, the loop stops and the
     * items read so far are kept. For example, an array whose second element is not an object
     * yields a list holding only the first.
     */
    public static List<AppParam> getAppParams(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        List<AppParam> appParams = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = jsonArray.getJSONObject(i);
                AppParam param = fromJson(itemObj);
                if (param != null) {
                    appParams.add(param);
                }
            }
        } catch (Exception ignore) {
        }

        return appParams;
    }

    /**
     * Returns an empty string for a null or empty list or on any exception, and skips items whose
     * toJson returned null.
     */
    public static String listToStr(List<AppParam> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }

        try {
            JSONArray jsonArray = new JSONArray();
            for (AppParam param : list) {
                JSONObject jsonObject = param.toJson();
                if (jsonObject != null) {
                    jsonArray.put(jsonObject);
                }
            }

            return jsonArray.toString();
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * A linear scan using equals; a null param or a null or empty list gives false without
     * scanning.
     */
    public static boolean containsInList(AppParam param,  List<AppParam> list) {
        if (param == null || list == null || list.isEmpty()) {
            return false;
        }

        for (AppParam p : list) {
            if (p.equals(param)) {
                return true;
            }
        }
        return false;
    }
}
