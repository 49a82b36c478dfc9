package com.belbevo.sdk.util;

/**
 * 文件大小格式化
 */
public final class FileSizeUtils {

    private FileSizeUtils() {
    }

    /** = FileUtils.formatSize */
    public static String formatSize(long bytes) {
        return FileUtils.formatSize(bytes);
    }
}
