/*
 * Downloads HTTP files on background threads into a given directory, resuming a partial file with
 * a Range request and reporting to the caller's callback on the main executor. A singleton keeps
 * one Task per URL in a map guarded by its own lock: start adds or revives a task, pause sets its
 * flag, and the worker checks that flag under the same lock, leaving the map through checkPaused
 * or finish before its last event is posted. The static probe runs separately and only compares a
 * remote length with the file already on disk.
 */
package com.belbevo.sdk.util.download;

import android.os.SystemClock;

import com.belbevo.sdk.util.FileUtils;
import com.belbevo.sdk.util.Logger;
import com.belbevo.sdk.util.executor.ThreadPools;
import com.belbevo.sdk.util.net.HttpUtil;
import com.belbevo.sdk.util.net.RequestConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP文件下载：后台线程下载到指定目录，支持断点续传（Range），按URL暂停，回调在主线程
 */
public class DownloadManager {
    private static final String TAG = Logger.makeLogTag("DownloadManager");
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Progress events are throttled to at most one per 200 ms of uptime.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    /**
     * Event codes passed from the worker to post; anything that is not 0 to 3 is treated as a
     * failure.
     */
    private static final int EVENT_START = 0;
    private static final int EVENT_PROGRESS = 1;
    private static final int EVENT_COMPLETE = 2;
    private static final int EVENT_PAUSED = 3;
    private static final int EVENT_FAILED = 4;

    private static volatile DownloadManager instance;

    /** 进行中的下载，按URL索引；只在持有 this 锁时读写 */
    private final Map<String, Task> tasks = new HashMap<>();

    private DownloadManager() {
    }

    /**
     * Double-checked locking; the volatile instance field keeps another thread from seeing a
     * half-built manager.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检查 url 对应的文件是否已完整下载到 dir，并给出远端文件大小；结果在主线程回调
     */
    public static void probe(final String url, final File dir, final DownloadListener listener) {
        // Runs off the main thread because fetchContentLength does network I/O.
        ThreadPools.getCachedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Uses the same name rule as DownloadInfo, so it checks exactly the file a
                // download would write.
                final File file = new File(dir, DownloadInfo.fileNameOf(url));
                final long length = HttpUtil.fetchContentLength(url);
                // An unknown or zero remote length always counts as not finished, even if a local
                // file exists.
                final boolean finished = length > 0 && file.exists() && file.length() == length;
                // Only the result is posted to the main thread; listener must not be null or the
                // posted Runnable throws there.
                ThreadPools.getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(finished, file, length);
                    }
                });
            }
        });
    }

    /** 开始或继续下载；同一URL已在下载时只换用新的回调 */
    public synchronized void start(DownloadConfig config) {
        // Tasks are keyed by URL, so two configs with the same URL but different directories share
        // one task and the first directory.
        Task task = tasks.get(config.getUrl());
        if (task != null) {
            // The worker decides to stop only under this lock, so clearing the flag here keeps it
            // running.
            task.paused = false;
            // The new callback receives every event posted from now on; events already queued
            // still go to the old callback.
            task.callback = config.getCallback();
            return;
        }
        // A task enters the map before it is submitted, so a second start that arrives immediately
        // finds it.
        task = new Task(config);
        tasks.put(config.getUrl(), task);
        // The cached executor runs each download on its own pooled thread.
        ThreadPools.getCachedExecutor().execute(task);
    }

    /** 暂停下载，保留已下载部分，回调 onPaused */
    public synchronized void pause(String url) {
        // An unknown or already finished URL is ignored, and no onPaused is sent for it.
        Task task = tasks.get(url);
        if (task != null) {
            task.paused = true;
        }
    }

    /** 任务被暂停时从表中移除并返回true */
    private synchronized boolean checkPaused(Task task) {
        // Removal happens in the same lock as the check, so a start call either clears the flag
        // first or finds no task and creates a new one.
        if (task.paused) {
            tasks.remove(task.url);
            return true;
        }
        return false;
    }

    private synchronized void finish(Task task) {
        tasks.remove(task.url);
    }

    /**
     * One download run: fields are written by start and pause on callers' threads and read by the
     * worker.
     */
    private class Task implements Runnable {
        final String url;
        final DownloadInfo info;
        /**
         * Volatile because start can replace it while the worker posts events.
         */
        volatile DownloadCallback callback;
        /**
         * Not volatile; every read and write happens while holding the manager's lock.
         */
        boolean paused;

        Task(DownloadConfig config) {
            url = config.getUrl();
            info = new DownloadInfo(url, config.getDirectory());
            callback = config.getCallback();
        }

        @Override
        public void run() {
            // onStart is posted before the pause check, so a task paused right away gets onStart
            // followed by onPaused.
            post(EVENT_START, null);
            HttpURLConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                // Checked before any network work, so a pause that lands between start and thread
                // start costs no request.
                if (checkPaused(this)) {
                    post(EVENT_PAUSED, "paused");
                    return;
                }
                // The mkdirs result is not checked; a directory that cannot be made surfaces as an
                // exception when the file is opened.
                info.getDirectory().mkdirs();
                File file = info.getFile();
                // The size of any existing partial file is the resume offset.
                long done = file.exists() ? file.length() : 0;
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(RequestConfig.DEFAULT_CONNECT_TIMEOUT);
                conn.setReadTimeout(RequestConfig.DEFAULT_READ_TIMEOUT);
                if (done > 0) {
                    // Open-ended range: with 1000 bytes on disk it asks for "bytes=1000-".
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                // 416 means the requested range starts at or past the end of the remote file.
                if (code == 416) {
                    // Nothing left past our offset: the partial file is complete if the server's
                    // total ("bytes */N") equals it.
                    if (done == totalFromContentRange(conn.getHeaderField("Content-Range"))) {
                        info.setTotalSize(done);
                        info.setDownloadedSize(done);
                        finish(this);
                        post(EVENT_COMPLETE, null);
                        return;
                    }
                    // The local file does not match the remote one; start over on the next try.
                    file.delete();
                    // Goes to the catch below, which reports a failure unless the task has been
                    // paused meanwhile.
                    throw new IOException("HTTP " + code);
                }
                // A 200 reply carries the whole body, so the offset is reset and the file is
                // rewritten from the start.
                if (code == HttpURLConnection.HTTP_OK) {
                    // The server ignored the Range header: download the whole file again.
                    done = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    // Any status other than 200 and 206 (and the 416 above) ends as a failure.
                    throw new IOException("HTTP " + code);
                }
                // getContentLength returns -1 when the header is missing or does not fit an int.
                long length = conn.getContentLength();
                // For a 206 with offset 1000 and Content-Length 500 the total is 1500; an unknown
                // length stores -1.
                info.setTotalSize(length > 0 ? done + length : -1);
                info.setDownloadedSize(done);
                in = conn.getInputStream();
                // Appends only when resuming; with done set to 0 after a 200 the old file is
                // truncated.
                out = new FileOutputStream(file, done > 0);
                byte[] buffer = new byte[BUFFER_SIZE];
                long lastPost = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    info.setDownloadedSize(done);
                    // Checked after every buffer, so a pause takes effect within about 8 KB and
                    // the bytes written so far stay on disk.
                    if (checkPaused(this)) {
                        post(EVENT_PAUSED, "paused");
                        return;
                    }
                    long now = SystemClock.uptimeMillis();
                    // lastPost starts at 0, so the first buffer always posts progress.
                    if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                        lastPost = now;
                        post(EVENT_PROGRESS, null);
                    }
                }
                // Closed before onComplete, so the installer reads a finished file.
                out.close();
                // A stream that ends early while the total is known becomes a failure; the partial
                // file stays for a later resume.
                if (info.getTotalSize() > 0 && done != info.getTotalSize()) {
                    throw new IOException("incomplete: " + done + "/" + info.getTotalSize());
                }
                // After an unknown length the total is set from the bytes actually read, so
                // getProgress then reports 100.
                info.setTotalSize(done);
                finish(this);
                post(EVENT_COMPLETE, null);
            } catch (Exception e) {
                Logger.w(TAG, "download failed: " + url, e);
                // Checking the pause flag here reports a pause that raced with a network error as
                // a pause rather than a failure.
                if (checkPaused(this)) {
                    post(EVENT_PAUSED, "paused");
                } else {
                    finish(this);
                    post(EVENT_FAILED, e.getMessage());
                }
            } finally {
                // The stream may already be closed above; closing it again through FileUtils.close
                // is harmless for a FileOutputStream.
                FileUtils.close(out);
                FileUtils.close(in);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void post(final int event, final String message) {
            // Read once so a callback swapped by start mid-post cannot leave this Runnable calling
            // two different callbacks.
            final DownloadCallback cb = callback;
            if (cb == null) {
                return;
            }
            ThreadPools.getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main executor; info is shared, so sizes may have moved on since
                    // the event was posted.
                    switch (event) {
                        case EVENT_START:
                            cb.onStart(info);
                            break;
                        case EVENT_PROGRESS:
                            cb.onProgress(info);
                            break;
                        case EVENT_COMPLETE:
                            cb.onComplete(info);
                            break;
                        case EVENT_PAUSED:
                            cb.onPaused(info, message);
                            break;
                        default:
                            // The three implementers wait for a failure under different names,
                            // so every alias is fired.
                            cb.onInterrupted(info, message);
                            cb.onError(info, message);
                            cb.onCancel(info, message);
                            break;
                    }
                }
            });
        }
    }

    /** Content-Range 头中 "/" 之后的总大小，无法解析返回-1 */
    private static long totalFromContentRange(String contentRange) {
        // A missing header gives -1, which never equals a positive offset in the 416 check.
        if (contentRange == null) {
            return -1;
        }
        // Without a "/" lastIndexOf gives -1, so the whole header is parsed and usually fails,
        // returning -1.
        int slash = contentRange.lastIndexOf('/');
        try {
            return Long.parseLong(contentRange.substring(slash + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** probe 探测的结果回调 */
    public interface DownloadListener {
        void onResult(boolean finished, File file, long length);
    }
}
