/*
 * Holds one account's username, password, token and an int type, and converts it to and from
 * org.json objects. toJson writes the four fields under the key constants, fromJson reads the same
 * keys back, and fromJsonString parses text first and then delegates to fromJson. Every failure
 * path returns null instead of throwing, so callers must null-check each conversion result.
 */
package com.belbevo.sdk.bean;

import com.belbevo.sdk.util.JsonUtils;
import com.belbevo.sdk.util.StringUtils;

import org.json.JSONObject;

/**
 * 账号信息 bean 对象.
 */
public class AccountInfo {

    /**
     * These keys are shared by toJson and fromJson, so renaming one changes the stored format in
     * both directions; note the password is written under psw, not password.
     */
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "psw";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TOKEN = "token";

    /**
     * Each String argument goes through StringUtils.nullToEmpty, exactly as the setters do, so the
     * three text fields are normalized the same way whether they are set here or later.
     */
    public AccountInfo(String username, String password, String token, int type) {
        this.username = StringUtils.nullToEmpty(username);
        this.password = StringUtils.nullToEmpty(password);
        this.token = StringUtils.nullToEmpty(token);
        this.type = type;
    }

    private String username;
    private String password;
    private String token;
    private int type;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = StringUtils.nullToEmpty(username);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = StringUtils.nullToEmpty(password);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = StringUtils.nullToEmpty(token);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * If any put throws, the half-built object is discarded and null is returned; the stack trace
     * is printed but not rethrown.
     */
    public JSONObject toJson() {
        JSONObject js = new JSONObject();
        try {
            js.put(KEY_USERNAME, this.username);
            js.put(KEY_PASSWORD, this.password);
            js.put(KEY_TYPE, this.type);
            js.put(KEY_TOKEN, this.token);
        } catch (Exception e) {
            e.printStackTrace();
            js = null;
        }
        return js;
    }

    /**
     * Null input gives null at once. The type key is read with JsonUtils.getInt passing 1 as its
     * last argument, unlike the three string keys; any exception while reading or constructing
     * yields null.
     */
    public static AccountInfo fromJson(JSONObject js) {
        if (js == null) {
            return null;
        }
        AccountInfo account = null;
        try {
            String username = JsonUtils.getString(js, KEY_USERNAME);
            String password = JsonUtils.getString(js, KEY_PASSWORD);
            String token = JsonUtils.getString(js, KEY_TOKEN);
            int type = JsonUtils.getInt(js, KEY_TYPE, 1);
            account = new AccountInfo(username, password, token, type);
        } catch (Exception e) {
            e.printStackTrace();
            account = null;
        }
        return account;
    }

    /**
     * Text that StringUtils.isEmpty rejects and text JSONObject cannot parse both return null
     * without printing anything; parsed JSON goes to fromJson, which can still return null.
     */
    public static AccountInfo fromJsonString(String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
        return fromJson(json);
    }

    /**
     * Every field, the numeric type included, is wrapped in single quotes, e.g. type 2 prints as
     * type='2'.
     */
    @Override
    public String toString() {
        return "AccountInfo{"
                + "username='" + username
                + "', psw='" + password
                + "', token='" + token
                + "', type='" + type + "'}";
    }
}
