/*
 * Process-wide debounce in which all callers share one static timestamp.
 */
package com.belbevo.sdk.util;

/**
 * 防止连续点击
 */
public final class ClickGuard {
    private static final long INTERVAL_MS = 500;
    private static long lastClickTime;

    private ClickGuard() {
    }

    /** 距上次调用不足 500ms 时为 true（调用方忽略这次点击） */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < INTERVAL_MS;
        // The time is stored even on a fast click, so calls at 1000 and 1300 give 300 < 500, true,
        // and taps that keep coming stay blocked.
        lastClickTime = now;
        return fast;
    }
}
