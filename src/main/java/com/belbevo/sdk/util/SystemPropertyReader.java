/*
 * Reads Android system properties by reflection. The hidden android.os.SystemProperties class is
 * looked up once and cached. Its static get(name, def) is invoked through MethodInvoker, and any
 * failure along the way falls back to the caller's default.
 */
package com.belbevo.sdk.util;

import com.belbevo.sdk.util.reflect.MethodInvoker;

import java.lang.reflect.InvocationTargetException;

public class SystemPropertyReader {
    private static Class<?> systemPropertiesClass;

    private static Class<?> getSystemPropertiesClass() throws ClassNotFoundException {
        if (systemPropertiesClass == null) {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
        }
        return systemPropertiesClass;
    }

    private static String getProperty(String name, String def) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException, ClassNotFoundException {
        Class<?> c = SystemPropertyReader.getSystemPropertiesClass();
        return (String) MethodInvoker.invokeStaticMethod(c, "get", new Object[]{name, def});
    }

    public static String get(String name, String def) {
        try {
            return getProperty(name, def);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns def after printing the stack trace, including a missing class or
            // method.
            return def;
        }
    }
}
