/*
 * Gathers device identifiers and system facts for the SDK. The device code is the UUID kept in
 * ConfigManager's global data, while the other values are read from Build, Locale, Settings and
 * TelephonyManager on each call.
 */
package com.belbevo.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belbevo.sdk.core.ConfigManager;

import java.util.Locale;

/**
 * 设备信息
 */
public final class DeviceUtils {
    private static final String TAG = Logger.makeLogTag("DeviceUtils");

    private DeviceUtils() {
    }

    /** 设备唯一码：SDK 的 UUID（初始化时存入 GlobalData） */
    public static String getDeviceCode(Context context) {
        return ConfigManager.getInstance().getGlobalData(context).getUuid();
    }

    /** 系统版本号，如 "10" */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** API 级别 */
    public static int getSystemVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /** 机型 */
    public static String getModel() {
        return Build.MODEL;
    }

    /** 系统语言 */
    public static String getLanguage() {
        // Returns only the language code, such as "zh" or "en", without a region.
        return Locale.getDefault().getLanguage();
    }

    /** IMEI；无权限或取不到时为 "" */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager raises NullPointerException here, and the catch turns that
            // into an empty string as well.
            return StringUtils.nullToEmpty(tm.getDeviceId());
        } catch (Exception e) {
            // SecurityException without READ_PHONE_STATE, and always on Android 10+.
            Logger.w(TAG, "getImei: " + e);
            return "";
        }
    }

    /** ANDROID_ID */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** SIM 卡就绪 */
    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any SIM state other than READY, such as absent or locked, gives false, and so does a
        // missing telephony service.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
