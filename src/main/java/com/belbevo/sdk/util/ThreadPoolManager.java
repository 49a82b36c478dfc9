/*
 * Wraps two java.util.concurrent executors and adds static sleep and delayed-run helpers. Each
 * instance creates a scheduled pool sized by coreNum for the schedule methods. It also creates a
 * general pool, chosen by type, for execute, submit and the invoke methods, which forward straight
 * to it. The static helpers use plain threads and need no instance.
 */
package com.belbevo.sdk.util;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ThreadPoolManager {
    public static final int TYPE_FIXED = 0;
    public static final int TYPE_CACHED = 1;
    public static final int TYPE_SINGLE = 2;

    private ExecutorService executorService;
    private ScheduledExecutorService scheduledExecutor;

    private ThreadPoolManager() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public ThreadPoolManager(int type, int coreNum) {
        // The scheduled pool is built for every type; coreNum sizes the general pool only for
        // TYPE_FIXED.
        scheduledExecutor = Executors.newScheduledThreadPool(coreNum);
        switch (type) {
            case TYPE_FIXED:
                executorService = Executors.newFixedThreadPool(coreNum);
                break;
            case TYPE_CACHED:
                executorService = Executors.newCachedThreadPool();
                break;
            case TYPE_SINGLE:
                executorService = Executors.newSingleThreadExecutor();
                break;
            // Any other type leaves executorService null, so the general-pool methods throw
            // NullPointerException while the schedule methods still work.
            default:
                break;
        }
    }

    /**
     * Interruption and any other exception only end the sleep early; unlike sleep, this leaves the
     * interrupt flag cleared.
     */
    public static void sleepSeconds(long second) {
        try {
            TimeUnit.SECONDS.sleep(second);
        } catch (Exception e) {
        }
    }

    public static void sleep(final long milliseconds) {
        try {
            TimeUnit.MILLISECONDS.sleep(milliseconds);
        } catch (InterruptedException e) {
            // Ends the sleep early; the flag is kept so the caller's thread still sees the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @param newThread    true开辟线程
     */
    public static void runAfterDelay(final Runnable runnable, final long milliseconds, boolean newThread) {
        if (runnable == null) {
            return;
        }
        // When newThread is true, the delay and the task both run on a new thread and the call
        // returns at once. Otherwise the caller blocks for the delay and then runs the task
        // itself.
        if (newThread) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sleep(milliseconds);
                    runnable.run();
                }
            }).start();
        } else {
            sleep(milliseconds);
            runnable.run();
        }
    }

    /**
     * @param delay    延迟时间
     * @param unit     延迟时间单位
     */
    public static void runAfterDelay(final Runnable runnable, final long delay, final TimeUnit unit) {
        if (runnable == null) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A negative delay skips sleeping, and an interrupted sleep is swallowed, so the
                // task runs on this new thread in every case.
                if (delay >= 0) {
                    try {
                        unit.sleep(delay);
                    } catch (Exception e) {
                    }
                }
                runnable.run();
            }
        }).start();
    }

    public void execute(final Runnable command) {
        executorService.execute(command);
    }

    public void executeAll(List<Runnable> commands) {
        // Unlike TaskExecutor.executeAll, a null list throws here.
        for (Runnable command : commands) {
            executorService.execute(command);
        }
    }

    /**
     * Shuts down both pools; delayed work already scheduled still runs.
     */
    public void shutdown() {
        executorService.shutdown();
        scheduledExecutor.shutdown();
    }

    public List<Runnable> shutdownNow() {
        // Stops only the general pool; the scheduled pool keeps running, and the returned list
        // holds only general tasks that never started.
        return executorService.shutdownNow();
    }

    public boolean isShutdown() {
        return executorService.isShutdown();
    }

    public boolean isTerminated() {
        return executorService.isTerminated();
    }

    public boolean awaitTermination(long timeout, TimeUnit unit)
            throws InterruptedException {
        // Waits on the general pool only; tasks in the scheduled pool are not considered.
        return executorService.awaitTermination(timeout, unit);
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executorService.submit(task);
    }

    public <T> Future<T> submit(Runnable task, T result) {
        return executorService.submit(task, result);
    }

    public Future<?> submit(Runnable task) {
        return executorService.submit(task);
    }

    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks)
            throws InterruptedException {
        return executorService.invokeAll(tasks);
    }

    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks,
                                         long timeout, TimeUnit unit) throws InterruptedException {
        return executorService.invokeAll(tasks, timeout, unit);
    }

    public <T> T invokeAny(Collection<? extends Callable<T>> tasks)
            throws InterruptedException, ExecutionException {
        return executorService.invokeAny(tasks);
    }

    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout,
                           TimeUnit unit) throws InterruptedException, ExecutionException,
            TimeoutException {
        return executorService.invokeAny(tasks, timeout, unit);
    }

    /**
     * 延迟执行
     *
     * @param delay    延迟时间
     * @param timeUnit 时间单位
     */
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit timeUnit) {
        return scheduledExecutor.schedule(command, delay, timeUnit);
    }

    /**
     * 延迟执行可调用callable
     *
     * @param delay    延迟时间
     * @param timeUnit 时间单位
     */
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit timeUnit) {
        return scheduledExecutor.schedule(callable, delay, timeUnit);
    }

    /**
     * 以某种频度周期性的执行。
     *
     * @param command      任务
     * @param initialDelay 定时任务从开启，到第1次被执行的等待时间
     * @param period       两次开始执行最小间隔时间
     * @param unit         时间单位
     */
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        // Timing counts from each start. With a period of 5 s and a run that takes 7 s, the next
        // run begins as soon as the previous one ends, never overlapping it. An exception thrown
        // by a run cancels all later runs.
        return scheduledExecutor.scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    /**
     * 在一个延时后被执行，其后按照某种频度周期执行。读者需要注意初始延迟参数和延迟参数。
     *
     * @param command      任务
     * @param initialDelay 延迟参数
     * @param delay        延迟参数
     */
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        // Timing counts from each end: a 7 s run with a delay of 5 s starts the next run 12 s
        // after the previous start.
        return scheduledExecutor.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }
}
