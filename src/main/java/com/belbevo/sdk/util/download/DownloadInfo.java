/*
 * Progress record for one download, shared between the worker thread that updates the sizes and
 * the main-thread callbacks that read them. The local file name is derived from the URL, so the
 * same URL always maps to the same file in the same directory, which is what lets a later download
 * resume.
 */
package com.belbevo.sdk.util.download;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * 下载状态：保存位置、总大小和已下载大小
 */
public class DownloadInfo {
    private final File directory;
    private final String fileName;
    /**
     * Volatile because the worker writes both sizes while callbacks read them on the main thread.
     */
    private volatile long totalSize;
    private volatile long downloadedSize;

    DownloadInfo(String url, File directory) {
        this.directory = directory;
        this.fileName = fileNameOf(url);
    }

    /** 由下载地址得到本地文件名：URL路径的最后一段 */
    static String fileNameOf(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // A URL without a path segment still needs a stable name for resuming.
        return TextUtils.isEmpty(name) ? String.valueOf(url.hashCode()) : name;
    }

    public File getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        // A new File on every call; it only names the path and does not check that the file
        // exists.
        return new File(directory, fileName);
    }

    /** 总大小，小于等于0表示未知 */
    public long getTotalSize() {
        return totalSize;
    }

    /** 下载进度，百分比 0-100 */
    public float getProgress() {
        long total = totalSize;
        // With 512 of 2048 bytes this gives 25.0; an unknown total (0 or -1) reports 0 instead of
        // dividing by it.
        return total > 0 ? downloadedSize * 100f / total : 0f;
    }

    void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }
}
