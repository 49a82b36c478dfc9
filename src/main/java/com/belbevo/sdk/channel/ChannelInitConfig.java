/*
 * Mutable settings handed to a channel's init: merchant and union app credentials, callback and
 * game URLs, extra JSON, currency name and rate, super app and packet IDs, a debug mode and an
 * anti-addiction flag. No value is validated. Channel.init receives this object but reads none of
 * its fields.
 */
package com.belbevo.sdk.channel;

/**
 * 渠道初始化配置
 */
public class ChannelInitConfig {
    private String merId;
    private String unionAppId;
    private String unionAppKey;
    /**
     * callbackUrl and gameUrl are stored as plain strings, and nothing here checks that they are
     * URLs.
     */
    private String callbackUrl;
    private String gameUrl;
    private String extraJson;
    private String currencyName;
    /**
     * Exchange rate as an int, 0 until set; this class defines no unit for it.
     */
    private int rate;
    private String superAppId;
    private String superPacketId;
    /**
     * The only field with a non-zero default: debug mode starts at 1, while rate is 0, the flag is
     * false and the strings are null.
     */
    private int debugMode = 1;
    /**
     * Stays false unless set, so anti-addiction is off by default.
     */
    private boolean enableAntiAddiction;

    public String getMerId() {
        return merId;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public String getUnionAppId() {
        return unionAppId;
    }

    public void setUnionAppId(String unionAppId) {
        this.unionAppId = unionAppId;
    }

    public String getUnionAppKey() {
        return unionAppKey;
    }

    public void setUnionAppKey(String unionAppKey) {
        this.unionAppKey = unionAppKey;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public int getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(int debugMode) {
        this.debugMode = debugMode;
    }

    public String getSuperAppId() {
        return superAppId;
    }

    public void setSuperAppId(String superAppId) {
        this.superAppId = superAppId;
    }

    public String getSuperPacketId() {
        return superPacketId;
    }

    public void setSuperPacketId(String superPacketId) {
        this.superPacketId = superPacketId;
    }

    public boolean isEnableAntiAddiction() {
        return enableAntiAddiction;
    }

    public void setEnableAntiAddiction(boolean enableAntiAddiction) {
        this.enableAntiAddiction = enableAntiAddiction;
    }

    public String getExtraJson() {
        return extraJson;
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public int getRate() {return rate;}

    public void setRate(int rate) {this.rate = rate;}

    /**
     * Lists all twelve fields. Strings are wrapped in single quotes, so a null shows as 'null',
     * while rate, debugMode and the flag print without quotes.
     */
    @Override
    public String toString() {
        return "ChannelInitConfig{" +
                "merId='" + merId + '\'' +
                ", unionAppId='" + unionAppId + '\'' +
                ", unionAppKey='" + unionAppKey + '\'' +
                ", callbackUrl='" + callbackUrl + '\'' +
                ", gameUrl='" + gameUrl + '\'' +
                ", extraJson='" + extraJson + '\'' +
                ", currencyName='" + currencyName + '\'' +
                ", rate=" + rate +
                ", superAppId='" + superAppId + '\'' +
                ", superPacketId='" + superPacketId + '\'' +
                ", debugMode=" + debugMode +
                ", enableAntiAddiction=" + enableAntiAddiction +
                '}';
    }
}
