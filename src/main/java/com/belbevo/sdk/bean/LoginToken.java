/*
 * Holds an open id, a channel user id and a token, and keeps one such record as JSON text in
 * preferences under the key UserToken through PrefsUtils. saveToken serializes the record with
 * toJson and stores it. getTokenByChannelUid reads the text back through fromJson and returns the
 * token only when the stored channel user id matches. clearToken stores an empty string under that
 * key, which fromJson treats as absent.
 */
package com.belbevo.sdk.bean;

import android.text.TextUtils;

import com.belbevo.sdk.util.JsonUtils;
import com.belbevo.sdk.util.PrefsUtils;

import org.json.JSONObject;

/**
 * 游戏登陆的Token
 */
public class LoginToken {
    /**
     * Keys are case-sensitive and must match between toJson and fromJson; the channel user id is
     * stored under ChannelOpenId.
     */
    private static final String KEY_OPEN_ID = "OpenId";
    private static final String KEY_CHANNEL_OPEN_ID = "ChannelOpenId";
    private static final String KEY_TOKEN = "Token";

    public LoginToken() {
    }

    public LoginToken(String openId, String channelUid, String token) {
        this.openId = openId;
        this.channelUid = channelUid;
        this.token = token;
    }

    /**
     * 用户 openId
     */
    private String openId;

    /**
     * 渠道登陆用户Id
     */
    private String channelUid;

    /**
     * 游戏登陆的Token
     */
    private String token;

    /**
     * Null or empty text and unparsable JSON both return null; a valid object missing some keys
     * still yields a LoginToken, with those fields set to whatever JsonUtils.getString gives for
     * absent keys.
     */
    public static LoginToken fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            LoginToken info = new LoginToken();
            info.setOpenId(JsonUtils.getString(jsonObject, KEY_OPEN_ID));
            info.setChannelUid(JsonUtils.getString(jsonObject, KEY_CHANNEL_OPEN_ID));
            info.setToken(JsonUtils.getString(jsonObject, KEY_TOKEN));
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取缓存的Token,然后判断渠道登录用户Id是否一致.
     *
     * @param channelUid 渠道登录用户Id
     * @return 游戏登陆的Token
     */
    public static String getTokenByChannelUid(String channelUid) {
        // An empty id never matches a stored record, so an empty string is returned without
        // reading preferences.
        if (TextUtils.isEmpty(channelUid)) {
            return "";
        }

        String userTokenJson = PrefsUtils.getString("UserToken");
        LoginToken token = LoginToken.fromJson(userTokenJson);
        if (token != null) {
            // Example: stored ChannelOpenId a1 with argument a1 returns the stored token, while
            // argument a2 falls through to the empty string.
            if (TextUtils.equals(channelUid, token.getChannelUid())) {
                return token.getToken();
            }
        }
        return "";
    }

    public static void clearToken() {
        PrefsUtils.putString("UserToken", "");
    }

    /**
     * A null token is ignored and leaves any stored record in place; otherwise the toJson output
     * is stored, which is an empty string if building the JSON failed.
     */
    public static void saveToken(LoginToken token) {
        if (token == null) {
            return;
        }
        PrefsUtils.putString("UserToken", token.toJson());
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * A null field passed to JSONObject.put removes that key instead of storing null, so fromJson
     * later sees the key as missing.
     */
    public String toJson() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_OPEN_ID, openId);
            jsonObject.put(KEY_CHANNEL_OPEN_ID, channelUid);
            jsonObject.put(KEY_TOKEN, token);
            return jsonObject.toString();
        } catch (Exception e) {
            return "";
        }

    }

}
