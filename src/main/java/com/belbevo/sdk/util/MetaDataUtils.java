/*
 * Reads values from the application's manifest meta-data bundle, fetched from the PackageManager
 * with GET_META_DATA on every call, and converts them to the requested type. Every getter catches
 * all exceptions and returns a fallback, so a missing bundle, a missing key or an unparsable value
 * never reaches the caller as an error.
 */
package com.belbevo.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取AndroidManifest.xml里的MetaData数据
 */
public class MetaDataUtils {

    /**
     * 获取字符串
     */
    public static String getString(Context context, String name) {
        try {
            Object value = getObject(context, name);
            // A missing key gives an empty string; any other value uses its String.valueOf form.
            return value != null ? String.valueOf(value) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取整型值
     */
    public static int getInt(Context context, String name, int def) {
        try {
            Object value = getObject(context, name);
            // A missing key leaves value null, so toString() throws and the catch returns def; a
            // value stored as a string such as "12" parses just like an integer.
            return Integer.parseInt(value.toString());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * 获取长整型值
     */
    public static long getLong(Context context, String name, long def) {
        try {
            Object value = getObject(context, name);
            return Long.parseLong(value.toString());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * 获取浮点型值
     */
    public static float getFloat(Context context, String name, float def) {
        try {
            Object value = getObject(context, name);
            return Float.parseFloat(value.toString());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * 获取布尔值
     */
    public static boolean getBoolean(Context context, String name, boolean def) {
        try {
            Bundle data = getMetaData(context);
            // Bundle.getBoolean returns def when the stored value is not a Boolean, so a string
            // value of "true" does not count.
            return data.getBoolean(name, def);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * 获取对象值
     */
    public static Object getObject(Context context, String name) {
        try {
            Bundle data = getMetaData(context);
            return data.get(name);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bundle getMetaData(Context context) throws Exception {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // metaData is null when the manifest declares none; the callers' catch blocks turn that
        // into their defaults.
        return info.metaData;
    }
}
