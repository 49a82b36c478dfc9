/*
 * Process-wide uncaught-exception handler that logs each crash with its stack trace and then
 * passes the throwable to the handler that was the default before install, so the platform's usual
 * crash handling still runs. install must be called before the first uncaught exception reaches
 * this handler.
 */
package com.belbevo.sdk.core;

import android.content.Context;
import android.util.Log;

import com.belbevo.sdk.util.Logger;

/**
 * 应用全异常捕获处理方法
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * 日志标签
     */
    private static final String TAG = Logger.makeLogTag("CrashHandler");
    /**
     * CrashHandler实例
     */
    private static CrashHandler INSTANCE = new CrashHandler();
    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 获取 CrashHandler 实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void install(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "crash:\n", ex);

        defaultHandler.uncaughtException(thread, ex);
    }

}
