/*
 * Static helpers that look up a public method by name and parameter types through Class.getMethod
 * and invoke it. Checked reflection exceptions propagate to the caller. An exception thrown by the
 * target comes back wrapped in InvocationTargetException.
 */
package com.belbevo.sdk.util.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射调用工具
 */
public final class MethodInvoker {

    private MethodInvoker() {
    }

    /** 调用静态方法，参数类型取自各参数的运行时类型 */
    public static Object invokeStaticMethod(Class<?> cls, String name, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Each element of args must be non-null, since its runtime class becomes the parameter
        // type used for the lookup.
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        Method method = cls.getMethod(name, types);
        // A null receiver is what makes Method.invoke call a static method.
        return method.invoke(null, args);
    }

    /** 调用对象的方法，参数类型由调用方给出 */
    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // getMethod sees public methods only, including inherited ones. The lookup runs on every
        // call; nothing is cached.
        return target.getClass().getMethod(name, types).invoke(target, args);
    }
}
