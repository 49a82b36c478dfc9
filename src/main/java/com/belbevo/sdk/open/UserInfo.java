/*
 * Holds a user's identity: open id, sign, area id, extra text, timestamp, birthday, and whether
 * real-name verification has been done. Every value except the flag is a string, so the timestamp
 * and birthday keep whatever format the setter receives. The authenticated flag is false until it
 * is set.
 */
package com.belbevo.sdk.open;

/**
 * 用户身份验证实体
 */
public class UserInfo {
    /**
     * 用户唯一标志
     */
    private String openId;
    /**
     * 签名
     */
    private String sign;
    /**
     * 区服ID
     */
    private String areaId;
    /**
     * 其他字段
     */
    private String extra;
    /**
     * 时间戳
     */
    private String timestamp;
    /**
     * 用户出生年月日
     */
    private String birthday;
    /**
     * 是否已实名认证
     */
    private boolean authenticated;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Stored as text with no parsing or check, so any format the caller passes is kept unchanged.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    @Override
    public String toString() {
        // The boolean is printed under the label isAuthenticated, although the field itself is
        // named authenticated.
        return "UserInfo{" +
                "openId='" + openId + '\'' +
                ", sign='" + sign + '\'' +
                ", areaId='" + areaId + '\'' +
                ", extra='" + extra + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", birthday='" + birthday + '\'' +
                ", isAuthenticated=" + authenticated +
                '}';
    }
}
