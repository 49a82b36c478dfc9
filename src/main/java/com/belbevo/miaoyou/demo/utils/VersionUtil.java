/*
 * Static helpers that answer Android version questions. Device checks compare
 * Build.VERSION.SDK_INT against Build.VERSION_CODES constants. App checks read targetSdkVersion
 * from a Context's ApplicationInfo. Many checks come in pairs, where a numeric name such as
 * hasAPI26 delegates to a letter name such as hasO, so each pair always agrees.
 */
package com.belbevo.miaoyou.demo.utils;

import android.content.Context;
import android.os.Build;

/**
 * 根据{@link android.os.Build.VERSION_CODES}生成
 *
 */
public class VersionUtil {

    /**
     * (系统属性)获取Android版本号
     *
     * @return Build.VERSION.SDK_INT
     */
    public static int getAndroidVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * (系统属性)获取Android版本名称
     *
     * @return Build.VERSION.RELEASE
     */
    public static String getAndroidVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取targetSdkVersion
     *
     * @param context Context
     * @return int, context为null时返回0
     */
    public static int getTargetSdkVersion(Context context) {
        // A null context yields 0, so hasTarget22 and hasTarget23 answer false instead of
        // throwing.
        if (context == null) {
            return 0;
        }
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * 是否设置了targetSdkVersion为22或更高
     */
    public static boolean hasTarget22(Context context) {
        // This compares the app's declared target, not the device level. hasAPI22 is the
        // device-side check.
        return getTargetSdkVersion(context) >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * 是否设置了targetSdkVersion为23或更高
     */
    public static boolean hasTarget23(Context context) {
        return getTargetSdkVersion(context) >= Build.VERSION_CODES.M;
    }

    /**
     * targetSdkVersion低于23, 且运行在Android Q及以上的设备上
     */
    public static boolean isLowTargetOnAndroidQ(Context context) {
        // For example, targetSdk 22 on an API 29 device gives true, and targetSdk 23 gives false.
        // A null context counts as target 0, so it gives true on any Q or later device.
        return !hasTarget23(context) && hasQ();
    }

    // ================================================================================================

    public static boolean hasAPI16() {
        // From here on, each check uses the running device's SDK_INT and ignores the app's
        // targetSdkVersion.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJellyBean() {
        return hasAPI16();
    }

    public static boolean hasAPI17() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasJellyBeanMR1() {
        return hasAPI17();
    }

    public static boolean hasAPI19() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasKitKat() {
        return hasAPI19();
    }

    /**
     * This delegates to hasL, so the numeric and letter names cannot drift apart. The later
     * numeric checks follow the same pattern, except hasAPI16, hasAPI17, hasAPI19 and hasAPI22,
     * which compare directly.
     */
    public static boolean hasAPI21() {
        return hasL();
    }

    public static boolean hasL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasAPI22() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean hasAPI23() {
        return hasM();
    }

    public static boolean hasM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasAPI24() {
        return hasN();
    }

    public static boolean hasN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean hasAPI26() {
        return hasO();
    }

    public static boolean hasO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean hasAPI28() {
        return hasP();
    }

    public static boolean hasP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean hasAPI29() {
        return hasQ();
    }

    public static boolean hasQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

}
