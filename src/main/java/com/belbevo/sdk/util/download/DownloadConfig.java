/*
 * Immutable holder for the URL, target directory and callback of one download; DownloadManager
 * reads it when a task starts or when start is called again for the same URL.
 */
package com.belbevo.sdk.util.download;

import java.io.File;

/**
 * 一次下载的参数：地址、保存目录和回调
 */
public class DownloadConfig {
    private final String url;
    private final File directory;
    private final DownloadCallback callback;

    /**
     * Values are stored as given without checks; a null url or directory only fails later, when
     * the task builds its file.
     */
    public DownloadConfig(String url, File directory, DownloadCallback callback) {
        this.url = url;
        this.directory = directory;
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    public File getDirectory() {
        return directory;
    }

    public DownloadCallback getCallback() {
        return callback;
    }
}
