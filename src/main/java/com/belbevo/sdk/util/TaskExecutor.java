/*
 * Provides a process-wide entry point for background work: a lazily created singleton that hands
 * each Runnable to one shared ThreadPoolManager built on first use. The volatile instance with
 * double-checked locking and the synchronized getExecutor each keep their object single under
 * concurrent first calls.
 */
package com.belbevo.sdk.util;

import java.util.List;

public class TaskExecutor {

    private ThreadPoolManager executor;
    private static volatile TaskExecutor instance;

    private TaskExecutor() {

    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    private synchronized ThreadPoolManager getExecutor() {

        if (executor == null) {
            // A cached pool adds threads as tasks arrive; the 1 sizes only the scheduled pool,
            // which this class never uses.
            executor = new ThreadPoolManager(ThreadPoolManager.TYPE_CACHED, 1);
        }
        return executor;
    }


    public void execute(Runnable command) {
        getExecutor().execute(command);
    }

    public void executeAll(List<Runnable> commands) {
        if (commands == null) {
            return;
        }
        for (Runnable command : commands) {
            getExecutor().execute(command);
        }
    }
}
