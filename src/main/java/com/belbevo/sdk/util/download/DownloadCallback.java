package com.belbevo.sdk.util.download;

/**
 * 下载回调，全部在主线程调用。
 * 失败时 onInterrupted、onError、onCancel 三个方法都会被调用，实现者只需覆盖自己用到的那个。
 */
public interface DownloadCallback {

    /** 开始下载 */
    default void onStart(DownloadInfo info) {
    }

    /** 下载进度更新 */
    default void onProgress(DownloadInfo info) {
    }

    /** 下载完成 */
    void onComplete(DownloadInfo info);

    /** 被 pause/stop 暂停，已下载部分保留 */
    default void onPaused(DownloadInfo info, String message) {
    }

    /** 下载失败 */
    default void onInterrupted(DownloadInfo info, String message) {
    }

    /** 下载失败 */
    default void onError(DownloadInfo info, String message) {
    }

    /** 下载失败 */
    default void onCancel(DownloadInfo info, String message) {
    }
}
