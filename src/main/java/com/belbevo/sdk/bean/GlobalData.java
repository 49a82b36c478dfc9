/*
 * Serializable container for SDK-wide values: app identifiers, a debug flag, orientation, the init
 * url and success flag, the InitData and UserData objects, the pay-type list and a uuid. Only the
 * init-success flag and the user-data accessors are synchronized; every other field uses plain
 * getters and setters with no locking.
 */
package com.belbevo.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * SDK 全局数据管理.
 */
public class GlobalData implements Serializable {
    /**
     * Fixed serialVersionUID so a serialized GlobalData stays readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 应用 ID.
     */
    private String appId;
    /**
     * 初始化 Key.
     */
    private String initKey;
    /**
     * 应用包 ID.
     */
    private String packetId;
    /**
     * 是否为调试模式.
     */
    private boolean debug = false;
    /**
     * 屏幕方向.
     */
    private int screenOrientation;
    /**
     * 初始化信息接口地址.
     */
    private String initUrl;
    /**
     * 是否初始化成功.
     */
    private boolean initSuccess;
    /**
     * 初始化数据.
     */
    private InitData initData;
    /**
     * 用户数据.
     */
    private UserData userData;
    /**
     * 支付方式列表.
     */
    private List<PayType> payTypes;
    /**
     * UUID.
     */
    private String uuid;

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

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public String getInitUrl() {
        return initUrl;
    }

    public void setInitUrl(String initUrl) {
        this.initUrl = initUrl;
    }

    /**
     * Synchronized together with setInitSuccess on the same instance lock, so a value written on
     * one thread is visible to a later read on another.
     */
    public synchronized boolean isInitSuccess() {
        return initSuccess;
    }

    public synchronized void setInitSuccess(boolean initSuccess) {
        this.initSuccess = initSuccess;
    }

    public InitData getInitData() {
        return initData;
    }

    public void setInitData(InitData initData) {
        this.initData = initData;
    }

    /**
     * Lazily creates an empty UserData on first access, so this getter never returns null; after
     * setUserData(null), the next call builds a fresh object and earlier user state is gone. The
     * lock keeps two threads from each creating their own instance.
     */
    public synchronized UserData getUserData() {
        if (this.userData == null) {
            this.userData = new UserData();
        }
        return userData;
    }

    /**
     * Shares the instance lock with getUserData, so a replacement cannot interleave with the lazy
     * creation there.
     */
    public synchronized void setUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it affect this
     * object; it is null until setPayTypes runs.
     */
    public List<PayType> getPayTypes() {
        return payTypes;
    }

    public void setPayTypes(List<PayType> payTypes) {
        this.payTypes = payTypes;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Object.toString is used, so the output shows no field values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
