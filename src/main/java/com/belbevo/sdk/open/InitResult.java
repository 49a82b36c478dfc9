/*
 * Returns the outcome of initialisation as an app id and a game address, both mutable strings that
 * stay null until set.
 */
package com.belbevo.sdk.open;

/**
 * 初始化返回
 */
public class InitResult {
    /**
     * app id
     */
    private String appId;
    /**
     * 游戏地址
     */
    private String gameUrl;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    @Override
    public String toString() {
        return "InitResult{" +
                "appId='" + appId + '\'' +
                ", gameUrl='" + gameUrl + '\'' +
                '}';
    }
}
