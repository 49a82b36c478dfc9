/*
 * Keeps SDK settings in one private SharedPreferences file reached through AppHelper's context.
 * Strings and ints are stored directly, while putObject stores any serializable object as Base64
 * text of its Java serialization, which getObject reads back. Every access fetches the preferences
 * anew, so AppHelper must already hold a context before the first call.
 */
package com.belbevo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.belbevo.sdk.core.AppHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SDK 配置存储（SharedPreferences "belbevo_sdk"，使用 AppHelper.getContext()）
 */
public final class PrefsUtils {
    private static final String TAG = Logger.makeLogTag("PrefsUtils");
    private static final String FILE_NAME = "belbevo_sdk";

    private PrefsUtils() {
    }

    private static SharedPreferences prefs() {
        // Fetched on each call; the platform caches the instance per file name, so repeated calls
        // share one in-memory map.
        return AppHelper.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** 取字符串，默认 "" */
    public static String getString(String key) {
        return getString(key, "");
    }

    /** 取字符串 */
    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    /** 存字符串 */
    public static void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    /** Integer 存为 int（get(key, int) 读回），其他存为字符串（getString 读回） */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // Only Integer takes the int path; Long, Boolean and other types are stored as their
        // toString text.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Putting a null string in a SharedPreferences editor removes the key, so put(key,
            // null) deletes it.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /** 取 int */
    public static int get(String key, int def) {
        // A key stored as a string by put or putString makes getInt throw ClassCastException.
        return prefs().getInt(key, def);
    }

    /** 以 Java 序列化 + Base64 存对象 */
    public static void putObject(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // NO_WRAP keeps the Base64 text on one line; getObject decodes with the same flag.
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // A value that cannot be serialized throws NotSerializableException, which is logged
            // here and leaves the old stored value in place.
            Logger.w(TAG, "putObject: " + key, e);
        }
    }

    /** 读对象；空值或读取失败时为 null（清除时写入的是 ""） */
    public static <T> T getObject(String key, Class<T> cls) {
        String value = getString(key);
        // getString defaults to "", so a missing key and a key cleared with "" both return null
        // here.
        if (value.length() == 0) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            try {
                // A stored object of another class makes cast throw ClassCastException, which the
                // catch below turns into null.
                return cls.cast(in.readObject());
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.w(TAG, "getObject: " + key, e);
            return null;
        }
    }
}
