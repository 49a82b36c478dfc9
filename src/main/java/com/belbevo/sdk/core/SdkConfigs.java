/*
 * Reads SDK settings from manifest meta-data through MetaDataUtils into one cached instance and
 * exposes them through getters. load is the only entry point; the long, int and boolean lookups
 * pass their own defaults. With a null context, load falls back to AppHelper.getContext, so
 * AppHelper's context must be set first in that case. AppHelper uses the orientation and main
 * activity name, and UpdateChecker reads the update-dialog flag.
 */
package com.belbevo.sdk.core;

import android.content.Context;

import com.belbevo.sdk.util.Logger;
import com.belbevo.sdk.util.MetaDataUtils;

/**
 * SDK配置类，读取并保存本SDK的配置信息
 */
public class SdkConfigs {

    private static final String TAG = Logger.makeLogTag("SDKConfigs");

    private static SdkConfigs instance;

    /**
     * Raw meta-data text; AppHelper.getOrientation treats any value containing "portrait", in any
     * case, as portrait.
     */
    private String screenOrientation;
    /**
     * When non-empty, this overrides the activity name saved in prefs by AppHelper.
     */
    private String mainActivityName;
    private String welcomeUid;
    /**
     * Defaults to 0 when the meta-data key is absent.
     */
    private long welcomeTimes;
    /**
     * Defaults to 0 when absent.
     */
    private long initDelay;
    /**
     * Defaults to 1500 when absent.
     */
    private long splashDuration;
    /**
     * True only when the meta-data int equals 1; absent counts as 1, and 0 or 2 give false.
     */
    private boolean floatHwStatus;
    private boolean showInitLoading;        //是否显示SDK加载Loading
    private boolean showInitFail;           //是否显示SDK加载失败的Loading
    private boolean showLoginLoading;       //是否显示登录时的Loading
    private boolean allowDuplicatedOrder;   //是否允许重复下单，默认允许
    private boolean requestRwPermission;    //是否请求文件读写权限
    private boolean requestReadPhoneState;  //是否请求读取手机状态权限
    private boolean showPermissionTip;      //是否需要弹窗提示权限申请
    private boolean clearWhenExit;          //退出进程时是否清理单例缓存
    private boolean showDelaySplash;        //是否显示延迟的闪屏
    private boolean showSuperSplash;        //是否显示超级闪屏
    private boolean showChannelSplash;      //是否显示渠道的闪屏
    private boolean exitAfterSwitchAccount; //切换账号后直接退出
    private boolean saveCache;              //保存缓存
    private boolean enableWebviewDebug;            //开启Webview调试
    private boolean enableUpdateDialog;            //开启更新弹窗

    private SdkConfigs() {

    }

    /**
     * Lazy singleton: the metadata is read only on the call that finds no instance. Later calls
     * return the cached values and ignore their context argument; they wait while the first reads.
     */
    public static synchronized SdkConfigs load(Context context) {
        if (instance == null) {
            synchronized (SdkConfigs.class) {
                if (instance == null) {
                    // The instance exists before its fields are filled. Because load is
                    // synchronized, other callers wait until every field is set.
                    instance = new SdkConfigs();
                }
            }
            // A null context falls back to the application context set in AppHelper.
            if (context == null) {
                context = AppHelper.getContext();
            }

            // Key prefixes are mixed (EWAN_SUPERSDK_ and BELBEVO_). Each string must match the
            // manifest meta-data name exactly, or the lookup yields its default.
            instance.screenOrientation = MetaDataUtils.getString(context, "EWAN_SUPERSDK_SCREENORIENTATION");
            instance.mainActivityName = MetaDataUtils.getString(context, "BELBEVO_MAIN_ACTIVITY_NAME");
            instance.welcomeUid = MetaDataUtils.getString(context, "EWAN_SUPERSDK_WELCOME_UID");
            instance.welcomeTimes = MetaDataUtils.getLong(context, "EWAN_SUPERSDK_WELCOME_TIMES", 0L);
            instance.initDelay = MetaDataUtils.getLong(context, "BELBEVO_INIT_DELAY", 0L);
            // Example: with no BELBEVO_SPLASH_DURATION entry, splashDuration is 1500.
            instance.splashDuration = MetaDataUtils.getLong(context, "BELBEVO_SPLASH_DURATION", 1_500L);
            instance.floatHwStatus = MetaDataUtils.getInt(context, "FLOAT_HW_STATUS", 1) == 1;
            // Defaults are false for init loading, permission tip, delay splash, exit after switch
            // account and WebView debug. All other boolean flags default to true.
            instance.showInitLoading = MetaDataUtils.getBoolean(context, "BELBEVO_SHOW_INIT_LOADING", false);
            instance.showInitFail = MetaDataUtils.getBoolean(context, "BELBEVO_SHOW_INIT_FAIL", true);
            instance.showLoginLoading = MetaDataUtils.getBoolean(context, "BELBEVO_SHOW_LOGIN_LOADING", true);
            instance.requestRwPermission = MetaDataUtils.getBoolean(context, "BELBEVO_REQUEST_RW_PERMISSION", true);
            instance.requestReadPhoneState = MetaDataUtils.getBoolean(context, "BELBEVO_REQUEST_READ_PHONE_STATE", true);
            instance.showPermissionTip = MetaDataUtils.getBoolean(context, "BELBEVO_SHOW_PERMISSION_TIP", false);
            instance.clearWhenExit = MetaDataUtils.getBoolean(context, "BELBEVO_CLEAR_WHEN_EXIT", true);
            instance.allowDuplicatedOrder = MetaDataUtils.getBoolean(context, "BELBEVO_ALLOW_DUPLICATED_ORDER", true);
            instance.showSuperSplash = MetaDataUtils.getBoolean(context, "BELBEVO_SHOW_SUPER_SPLASH", true);
            instance.showChannelSplash = MetaDataUtils.getBoolean(context, "BELBEVO_SHOW_CHANNEL_SPLASH", true);
            instance.showDelaySplash = MetaDataUtils.getBoolean(context, "BELBEVO_SHOW_DELAY_SPLASH", false);
            instance.exitAfterSwitchAccount = MetaDataUtils.getBoolean(context, "BELBEVO_EXIT_AFTER_SWITCH_ACCOUNT", false);
            instance.saveCache = MetaDataUtils.getBoolean(context, "BELBEVO_SAVE_CACHE", true);
            instance.enableWebviewDebug = MetaDataUtils.getBoolean(context, "BELBEVO_ENABLE_WEBVIEW_DEBUG", false);
            instance.enableUpdateDialog = MetaDataUtils.getBoolean(context, "BELBEVO_ENABLE_UPDATE_DIALOG", true);
        }
        // Later calls skip the block above and return the same object, with its values fixed for
        // the process.
        return instance;
    }

    /**
     * 获取应用屏幕方向
     */
    public String getScreenOrientation() {
        // Raw text as read; AppHelper lowercases it before matching.
        return screenOrientation;
    }

    /**
     * 获取主Activity名
     */
    public String getMainActivityName() {
        return mainActivityName;
    }

    public String getWelcomeUid() {
        return welcomeUid;
    }

    public long getWelcomeTimes() {
        return welcomeTimes;
    }

    public long getInitDelay() {
        return initDelay;
    }

    public long getSplashDuration() {
        return splashDuration;
    }

    /**
     * Reflects the int comparison made in load, not a boolean meta-data value.
     */
    public boolean isFloatHwStatus() {
        return floatHwStatus;
    }

    /**
     * 是否显示SDK加载Loading
     */
    public boolean isShowInitLoading() {
        return showInitLoading;
    }

    /**
     * 是否显示SDK加载失败的Loading
     */
    public boolean isShowInitFail() {
        return showInitFail;
    }

    /**
     * 是否显示登录时的Loading
     */
    public boolean isShowLoginLoading() {
        return showLoginLoading;
    }

    /**
     * 是否允许重复下单，默认允许
     */
    public boolean isAllowDuplicatedOrder() {
        return allowDuplicatedOrder;
    }

    /**
     * 是否请求读写文件权限
     */
    public boolean isRequestRwPermission() {
        return requestRwPermission;
    }

    /**
     * 是否请求读取手机状态权限
     */
    public boolean isRequestReadPhoneState() {
        return requestReadPhoneState;
    }

    /**
     * 是否需要弹窗提示权限申请
     */
    public boolean isShowPermissionTip() {
        return showPermissionTip;
    }

    public boolean isClearWhenExit() {
        return clearWhenExit;
    }

    public boolean isShowSuperSplash() {
        return showSuperSplash;
    }

    public boolean isShowChannelSplash() {
        return showChannelSplash;
    }

    public boolean isShowDelaySplash() {
        return showDelaySplash;
    }

    public boolean isExitAfterSwitchAccount() {
        return exitAfterSwitchAccount;
    }

    public boolean isSaveCache() {
        return saveCache;
    }

    public boolean isEnableWebviewDebug() {
        return enableWebviewDebug;
    }

    public boolean isEnableUpdateDialog() {
        // UpdateChecker shows UpdateDialog only when this is true and the check did not come from
        // the convert flow.
        return enableUpdateDialog;
    }

    @Override
    public String toString() {
        // Returns Object's default form, class name plus hash, not the setting values.
        return super.toString();
    }
}
