package com.belbevo.sdk.util;

/**
 * 线程工具
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    /** = ThreadPoolManager.sleep */
    public static void sleep(long millis) {
        ThreadPoolManager.sleep(millis);
    }
}
