/*
 * Runs a one-second countdown on a background thread and reports it to a single listener, either
 * directly on that thread or by posting to the main looper. One shared instance holds the current
 * worker thread, listener, delivery mode and handler. start() stops any earlier run before
 * replacing these fields, and each task compares the shared worker field with its own thread, so
 * callbacks from a replaced run are dropped. stop() interrupts the worker, which ends its loop
 * early, and clears the listener so the finish step finds nobody to call.
 */
package com.belbevo.sdk.util;

import android.os.Handler;
import android.os.Looper;

public class CountdownTimerManager {

    private static CountdownTimerManager instance;
    private Handler handler;
    /**
     * Volatile because start() writes it on the caller's thread while worker threads read it in
     * isCurrent() and callers read it in isRunning().
     */
    private volatile Thread workerThread;
    private boolean onUiThread;
    private CountdownListener listener;

    public static CountdownTimerManager getInstance() {
        if (instance == null) {
            synchronized (CountdownTimerManager.class) {
                if (instance == null) {
                    instance = new CountdownTimerManager();
                }
            }
        }
        return instance;
    }

    public void start(int timeout, CountdownListener listener) {
        start(timeout, true, listener);
    }

    /**
     * Sequence for timeout 3: onPrepare, then onTick(2), onTick(1), onTick(0) one second apart,
     * then onFinish. A timeout of 0 or less goes straight from onPrepare to onFinish.
     */
    public void start(int timeout, boolean onUIThread, CountdownListener listener) {
        // The previous worker is interrupted before the fields are replaced; that old task then
        // fails isCurrent() because workerThread will point at the new thread.
        stop();
        this.onUiThread = onUIThread;
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
        // workerThread is assigned before the thread starts, so the task's own isCurrent() check
        // already sees its thread here.
        workerThread = new Thread(new CountdownTask(timeout));
        workerThread.start();
    }

    public void register(CountdownListener listener) {
        // A new listener is accepted only while a countdown thread is alive; after the run ends
        // the call is ignored, so a late registration is not kept.
        if (!isRunning()) {
            return;
        }
        this.listener = listener;
    }

    public void stop() {
        if (isRunning()) {
            //中断线程
            workerThread.interrupt();
        }
        listener = null;
    }

    private boolean isRunning() {
        Thread thread = workerThread;
        return thread != null && thread.isAlive();
    }

    private class CountdownTask implements Runnable {

        private int remainingSeconds;
        private Thread owner;

        CountdownTask(int timeout) {
            this.remainingSeconds = timeout;
        }

        /** Only the countdown that start() began last reaches the listener; a stopped one finds none. */
        private boolean isCurrent() {
            return workerThread == owner;
        }

        @Override
        public void run() {
            // Recorded once the thread runs, so isCurrent() can match it against workerThread.
            owner = Thread.currentThread();
            if (onUiThread) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && isCurrent()) {
                            listener.onPrepare();
                        }
                    }
                });
            } else {
                if (listener != null && isCurrent()) {
                    listener.onPrepare();
                }
            }

            while (remainingSeconds > 0) {
                try {
                    // An interrupt from stop() or from a new start() lands here while sleeping.
                    Thread.sleep(1000);
                    remainingSeconds--;

                    if (onUiThread) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null && isCurrent()) {
                                    listener.onTick(remainingSeconds);
                                }
                            }
                        });

                        // In UI mode the tick is delivered only through the posted runnable, so
                        // the direct call below is skipped.
                        continue;
                    }

                    if (listener != null && isCurrent()) {
                        listener.onTick(remainingSeconds);
                    }

                } catch (InterruptedException e) {
                    // Zeroing the counter ends the loop, so an interrupted countdown skips its
                    // remaining ticks and goes straight to the finish step.
                    remainingSeconds = 0;
                }
            }

            if (onUiThread) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && isCurrent()) {
                            listener.onFinish();
                        }
                    }
                });

                return;
            }

            if (listener != null && isCurrent()) {
                listener.onFinish();
            }
        }
    }

    public interface CountdownListener {
        void onPrepare();

        void onTick(int second);

        void onFinish();
    }

}
