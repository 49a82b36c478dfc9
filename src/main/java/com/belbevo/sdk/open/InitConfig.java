/*
 * Carries the values needed to start the SDK: app id, signing key and packet id, all fixed by the
 * constructor, with only the debug mode changeable afterwards.
 */
package com.belbevo.sdk.open;

/**
 * 初始化
 */
public class InitConfig {
    /**
     * app id
     */
    private String appId;
    /**
     * 签名秘钥
     */
    private String signKey;
    /**
     * packet id
     */
    private String packetId;
    /**
     * 是否开启debug模式，默认开启
     */
    private int debugMode = 1;

    public InitConfig(String appId, String signKey, String packetId) {
        this.appId = appId;
        this.signKey = signKey;
        this.packetId = packetId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getPacketId() {
        return packetId;
    }

    public int getDebugMode() {
        return debugMode;
    }

    /**
     * Any int is accepted without a check; the field starts at 1, which its own comment describes
     * as debug mode switched on.
     */
    public void setDebugMode(int debugMode) {
        this.debugMode = debugMode;
    }

    @Override
    public String toString() {
        return "InitConfig{" +
                "appId='" + appId + '\'' +
                ", signKey='" + signKey + '\'' +
                ", packetId='" + packetId + '\'' +
                ", debugMode=" + debugMode +
                '}';
    }
}
