/*
 * Process-wide holder of the SDK's GlobalData, which carries the init data, user data and
 * init-success flag. It is loaded lazily from preferences under the key core_data, but only when
 * SdkConfigs enables the save cache; otherwise it lives in memory only. Getters return the live
 * object, so callers change it in place and then call save to persist it, and clear drops the
 * object so the next access rebuilds it.
 */
package com.belbevo.sdk.core;

import android.content.Context;

import com.belbevo.sdk.bean.GlobalData;
import com.belbevo.sdk.bean.InitData;
import com.belbevo.sdk.bean.UserData;
import com.belbevo.sdk.util.Logger;
import com.belbevo.sdk.util.PrefsUtils;
import com.belbevo.sdk.util.StringUtils;

/**
 * 配置管理器
 *
 */
public class ConfigManager {

    private static final String TAG = Logger.makeLogTag("DataManager");

    private static ConfigManager instance;

    private static final byte[] LOCK = new byte[0];

    private ConfigManager() {
    }

    /**
     * Double-checked lazy singleton; instance is not volatile, and the synchronized block locks
     * the class object.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }

        return instance;
    }

    private GlobalData globalData;

    /**
     * Also empties the stored order value. globalData becomes null, and the next getter rebuilds
     * it through ensureLoaded.
     */
    public void clear(Context context) {
        clearAll(context);
    }

    /**
     * 不应该缓存或存储全局配置引用，因为全局配置可能会重新赋值。
     */
    public GlobalData getGlobalData() {
        return getGlobalData(AppHelper.getContext());
    }

    public synchronized GlobalData getGlobalData(Context context) {
        return getGlobalInternal(context);
    }

    /**
     * 不应该缓存或存储全局配置的初始化参数引用，因为初始化配置可能会重新赋值。
     */
    public InitData getInitData() {
        return getInitData(AppHelper.getContext());
    }

    public synchronized InitData getInitData(Context context) {
        return getGlobalInternal(context).getInitData();
    }

    /**
     * 不应该缓存或存储用户配置引用，因为全局配置可能会重新赋值。
     */
    public UserData getUserData() {
        return getUserData(AppHelper.getContext());
    }

    public synchronized UserData getUserData(Context context) {
        return getGlobalInternal(context).getUserData();
    }

    /* package */ synchronized void clearUserData(Context context) {
        getGlobalInternal(context).setUserData(null);
        save(context);
    }

    /**
     * Returns an empty string when there is no user data, for example after clearUserData.
     */
    public String getOpenId(Context context) {
        UserData userData = getUserData(context);
        if (userData == null) {
            return "";
        }

        return userData.getOpenId();
    }

    /**
     * Reads only the persisted GlobalData; BaseSdk.isInitialized checks its own in-memory flag
     * instead.
     */
    public synchronized boolean isInitialized(Context context) {
        GlobalData globalData = getGlobalInternal(context);

        return globalData.getInitData() != null && globalData.isInitSuccess();
    }

    public synchronized void setInitSuccess(Context context, boolean isInitSuccess) {
        getGlobalInternal(context).setInitSuccess(isInitSuccess);
        save(context);
    }

    /**
     * True only when user data exists and both the open ID and the token are non-empty.
     */
    public boolean hasLoginInfo() {
        UserData userData = getUserData(AppHelper.getContext());
        return userData != null
                && StringUtils.isAllNotEmpty(new CharSequence[]{userData.getOpenId(), userData.getToken()});
    }

    /**
     * 页面统计初始化
     */
    public void initStatistics(Context context) {
        // Every SDK screen calls this on create, but no statistics module ships with this SDK.
    }

    private GlobalData getGlobalInternal(Context context) {
        ensureLoaded(context);

        return globalData;
    }

    /**
     * Loads the data at most once: the unlocked check is the fast path and the check inside LOCK
     * stops two threads from both loading. When the cache is off, or nothing can be read, an empty
     * GlobalData is used.
     */
    public void ensureLoaded(Context context) {
        if (globalData != null) {
            return;
        }

        synchronized (LOCK) {
            if (globalData != null) {
                return;
            }

            if (SdkConfigs.load(AppHelper.getContext()).isSaveCache()) {
                globalData = PrefsUtils.getObject("core_data", GlobalData.class);
            }

            if (globalData == null) {
                globalData = new GlobalData();
            }
        }
    }

    /**
     * Does nothing when the save cache is off, so changes then last only for the process.
     */
    public synchronized void save(Context context) {
        if (!SdkConfigs.load(AppHelper.getContext()).isSaveCache()) {
            return;
        }

        synchronized (LOCK) {
            PrefsUtils.putObject("core_data", globalData);
        }
    }

    private synchronized void clearAll(Context context) {
        synchronized (LOCK) {
            PrefsUtils.putString("core_data", "");
            PrefsUtils.putString("order", "");

            globalData = null;
        }
    }

}
