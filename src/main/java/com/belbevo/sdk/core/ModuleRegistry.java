/*
 * Process-wide singleton with an init hook for module setup at startup; init has an empty body, so
 * repeated calls have no effect.
 */
package com.belbevo.sdk.core;

import android.content.Context;

/**
 * 进程启动时的模块初始化入口，由 AppHelper.initialize 调用
 */
public class ModuleRegistry {
    private static volatile ModuleRegistry instance;

    private ModuleRegistry() {
    }

    public static ModuleRegistry getInstance() {
        // Double-checked locking: volatile publishes the finished instance to other threads, and
        // the inner check stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (ModuleRegistry.class) {
                if (instance == null) {
                    instance = new ModuleRegistry();
                }
            }
        }
        return instance;
    }

    /** 初始化各模块 */
    public void init(Context context) {
        // No optional module ships with this SDK, so there is nothing to set up.
    }
}
