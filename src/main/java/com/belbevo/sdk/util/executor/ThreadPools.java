/*
 * Builds one shared set of executors when the class loads and hands them out through static
 * getters. The direct executor runs each task synchronously on the caller's thread, so the task's
 * exceptions reach the caller. The main executor queues each task on the main looper and returns
 * at once. The cached pool starts threads on demand and reuses idle ones.
 */
package com.belbevo.sdk.util.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors: one that runs tasks on the calling thread, one that posts them
 * to the main thread, and a cached thread pool.
 */
public final class ThreadPools {

    private static final ThreadPools INSTANCE = new ThreadPools();

    public static Executor getDirectExecutor() {
        return INSTANCE.directExecutor;
    }

    public static Executor getMainExecutor() {
        return INSTANCE.mainExecutor;
    }

    private final Executor directExecutor;
    private final Executor mainExecutor;
    private final ExecutorService cachedExecutor;

    private ThreadPools() {
        directExecutor = new DirectExecutor();
        mainExecutor = new MainThreadExecutor();
        cachedExecutor = Executors.newCachedThreadPool();
    }

    public static ExecutorService getCachedExecutor() {
        return INSTANCE.cachedExecutor;
    }

    private static final class DirectExecutor implements Executor {
        DirectExecutor() {
        }

        @Override
        public final void execute(Runnable r) {
            r.run();
        }
    }

    private static final class MainThreadExecutor implements Executor {
        @Override
        public final void execute(Runnable r) {
            // A new Handler is created for every task, but each one posts to the same main looper
            // queue.
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
