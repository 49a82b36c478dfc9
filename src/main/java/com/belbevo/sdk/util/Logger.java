/*
 * Thin static wrapper over android.util.Log whose printf-style overloads format their message with
 * String.format before handing it to the matching plain overload. Tags are built by makeLogTag, so
 * every tag carries the same prefix. init must run before isDebug reports anything other than
 * false, and logDeviceInfo pulls its network label from NetworkUtils.
 */
package com.belbevo.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

/**
 * 日志工具：直接输出到 android.util.Log
 */
public final class Logger {
    /**
     * Shared by every tag from makeLogTag, so all SDK output can be filtered on one prefix.
     */
    private static final String PREFIX = "BV-";
    private static final String TAG = makeLogTag("Logger");

    /** 应用可调试时为 true，由 init 设置 */
    private static volatile boolean debug;

    private Logger() {
    }

    /** 初始化：按应用的 debuggable 标志设置调试开关 */
    public static void init(Context context) {
        // Reads the manifest debuggable bit from the ApplicationInfo; until this runs the flag
        // keeps its default of false.
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** 是否调试模式 */
    public static boolean isDebug() {
        return debug;
    }

    /** 生成日志 tag（保留原名，OrderStateApi 还把它当作接口名） */
    public static String makeLogTag(String name) {
        // Plain concatenation, so makeLogTag("Logger") gives "BV-Logger"; no length limit is
        // applied.
        return PREFIX + name;
    }

    /** 输出设备信息 */
    public static void logDeviceInfo(Context context) {
        // Goes through the formatted overload; %d needs the int SDK_INT, and a mismatched argument
        // type would throw from String.format.
        i(TAG, "device: %s %s, android %s (sdk %d), network: %s",
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
                NetworkUtils.getNetworkTypeName(context));
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" instead of passing null to Log.
        Log.v(tag, String.valueOf(msg));
    }

    public static void v(String tag, String fmt, Object... args) {
        // Formatting happens before the call whatever the log level, so arguments are always
        // evaluated and formatted.
        v(tag, format(fmt, args));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String fmt, Object... args) {
        d(tag, format(fmt, args));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String fmt, Object... args) {
        i(tag, format(fmt, args));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String fmt, Object... args) {
        w(tag, format(fmt, args));
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String fmt, Object... args) {
        e(tag, format(fmt, args));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    private static String format(String fmt, Object... args) {
        // Uses the default locale; a format string that does not fit its arguments throws
        // IllegalFormatException, which escapes to the caller.
        return String.format(fmt, args);
    }
}
