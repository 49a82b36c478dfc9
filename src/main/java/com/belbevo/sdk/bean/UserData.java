/*
 * Serializable record of one user: open id, guest and real-name flags, login token, signature with
 * its timestamp, birthday, an anti-addiction type, zone id, extra JSON text and channel user id.
 * All setters store their input unchanged, and only fcmType has a non-default starting value.
 */
package com.belbevo.sdk.bean;

import java.io.Serializable;

/**
 * 用户 bean 对象.
 */
public class UserData implements Serializable {
    /**
     * Fixed serialVersionUID so a serialized UserData stays readable after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 用户 ID.
     */
    private String openId;
    /**
     * 是否是游客.
     */
    private boolean guest;
    /**
     * 登录 token.
     */
    private String token;
    /**
     * 签名.
     */
    private String sign;
    /**
     * 签名时间戳.
     */
    private String timestamp;
    /**
     * 用户实名认证.
     */
    private boolean auth;
    /**
     * 用户生日.
     */
    private String birthday;
    /**
     * 防沉迷类型.
     */
    private int fcmType = -1;
    /**
     * 区 ID.
     */
    private String zoneId;
    /**
     * 其他 json.
     */
    private String extraJson;
    /**
     * 渠道用户 id.
     */
    private String channelUid;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * The timestamp is kept as a string, so no parsing or range check happens here.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Raw text; nothing here checks that it is valid JSON.
     */
    public String getExtraJson() {
        return extraJson;
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    /**
     * Returns -1 until setFcmType runs, since the field starts at -1 rather than 0, so an unset
     * value differs from a real type 0.
     */
    public int getFcmType() {
        return fcmType;
    }

    public void setFcmType(int fcmType) {
        this.fcmType = fcmType;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    /**
     * The accessor uses the capitals UID while the field is channelUid; bean tools that derive
     * property names from getters will see channelUID.
     */
    public String getChannelUID() {
        return channelUid;
    }

    public void setChannelUID(String channelUid) {
        this.channelUid = channelUid;
    }
    /**
     * Object.toString is used, so the user fields never appear in the output.
     */
    @Override
    public String toString() {
        return super.toString();
    }

}
