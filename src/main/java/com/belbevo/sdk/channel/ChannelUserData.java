/*
 * Plain holder for a channel user's login details: ids, token, zone, extra data as a JSON string,
 * birthday and two flags. Nothing is validated, and fields stay null and the flags false until
 * they are set.
 */
package com.belbevo.sdk.channel;

/**
 * 渠道用户信息
 */
public class ChannelUserData {

    private String openId;              //登录时的用户Id
    private String channelUID;          //渠道用户唯一标识
    private String token;               //用户的token
    private String zoneId;              //区服id
    private String extraJson;           //用户关联的数据
    private String birthday;            //渠道用户生日
    /**
     * Reads false until setAuth(true) is called; guest behaves the same way.
     */
    private boolean auth;      //是否已实名认证
    private boolean guest;    //是否游客登录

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

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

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

    public String getChannelUID() {
        return channelUID;
    }

    public void setChannelUID(String channelUID) {
        this.channelUID = channelUID;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    @Override
    public String toString() {
        // Prints the flags under the labels isAuth and isGuest, which differ from the field names.
        return "ChannelUserData{" +
                "openId='" + openId + '\'' +
                ", channelUID='" + channelUID + '\'' +
                ", token='" + token + '\'' +
                ", zoneId='" + zoneId + '\'' +
                ", extraJson='" + extraJson + '\'' +
                ", birthday='" + birthday + '\'' +
                ", isAuth=" + auth +
                ", isGuest=" + guest +
                '}';
    }
}
