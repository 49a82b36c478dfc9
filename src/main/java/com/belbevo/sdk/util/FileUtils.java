/*
 * Reads and writes text files and assets, formats byte counts and closes streams quietly. Every
 * reader goes through the private read helper, which collects the whole stream into a
 * StringBuilder and always closes it, so callers never close streams themselves. Failures come
 * back as an empty string, null or false, not as exceptions.
 */
package com.belbevo.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;

/**
 * 文件工具
 */
public final class FileUtils {
    private static final String TAG = Logger.makeLogTag("FileUtils");

    private FileUtils() {
    }

    /** 读 assets 下的文件，去掉首尾空白；不存在时为 "" */
    public static String readLocalFile(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            // read closes the asset stream, even when reading throws.
            return read(in, "UTF-8").toString().trim();
        } catch (IOException e) {
            // The override files are optional; their absence is the usual case.
            return "";
        }
    }

    /** 读文件全部内容；不存在或读失败时为 null */
    public static StringBuilder readFile(String path, String charset) {
        File file = new File(path);
        // A missing path and a directory both return null without logging; only an I/O error while
        // reading is logged.
        if (!file.isFile()) {
            return null;
        }
        try {
            return read(new FileInputStream(file), charset);
        } catch (IOException e) {
            Logger.w(TAG, "readFile: " + path, e);
            return null;
        }
    }

    /** 写文件（自动建父目录），成功为 true */
    public static boolean writeFile(String path, String content, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Parent folders are created first, so writing a new file into a missing folder can
        // succeed.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            // With append true the text goes to the end of an existing file; with false the file
            // is truncated first.
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            writer.write(content);
            return true;
        } catch (IOException e) {
            Logger.w(TAG, "writeFile: " + path, e);
            return false;
        } finally {
            close(writer);
        }
    }

    /** 字节数格式化，保留一位小数，如 "12.3MB"；大小未知（0 或更小）时为 "0.0KB"，界面据此显示"未知" */
    public static String formatSize(long bytes) {
        if (bytes <= 0) {
            return "0.0KB";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB: 12,900,000 bytes gives
        // 12597.7, then 12.30, printed as "12.3MB", while 1023 stays "1023.0B".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal sign whatever the device language.
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    private static StringBuilder read(InputStream in, String charset) throws IOException {
        Reader reader = new InputStreamReader(in, charset);
        try {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[1024];
            int n;
            // Reads up to 1024 chars at a time until the end of the stream; an empty stream gives
            // an empty builder.
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            return sb;
        } finally {
            close(reader);
        }
    }

    /** 关闭流，忽略关闭时的异常 */
    public static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing left to do with a stream that fails to close.
            }
        }
    }
}
