/*
 * Holds the outcome of a channel real-name check: the channel user ID, a birthday string and a
 * verified flag. Channel fills it from the last union-login data.
 */
package com.belbevo.sdk.channel;

/**
 * 渠道实名验证的结果。
 */
public class AuthResult {
    private String channelUID;

    private String birthday;

    /**
     * Defaults to false, so a result built without setAuth reads as unverified.
     */
    private boolean auth;

    public String getChannelUID() {
        return channelUID;
    }

    public void setChannelUID(String channelUID) {
        this.channelUID = channelUID;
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

    @Override
    public String toString() {
        return "AuthResult{" +
                "channelUID='" + channelUID + '\'' +
                ", birthday='" + birthday + '\'' +
                ", isAuth=" + auth +
                '}';
    }
}
