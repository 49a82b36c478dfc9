/*
 * Resolves the SDK's storage paths: a download folder under app-specific storage and the UUID file
 * under shared external storage. Each method creates its folder on every call and returns the File
 * even if that creation failed.
 */
package com.belbevo.sdk.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * SDK使用的存储位置：下载目录与UUID文件。
 * 只有一个对象 sdk，保证下载检测与实际下载使用同一目录。
 */
public final class StorageDirs {
    public static final StorageDirs sdk = new StorageDirs();

    private static final String ROOT_NAME = "belbevo";
    private static final String DOWNLOAD_NAME = "download";
    private static final String UUID_FILE_NAME = ".sdk_uuid";

    private StorageDirs() {
    }

    /** 下载目录，不存在时创建 */
    public File getDownloadDir() {
        Context context = AppHelper.getContext();
        // App-specific external storage needs no permission from API 19 on; without external
        // storage the internal files dir is used. belbevo_file_paths.xml covers both.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, ROOT_NAME + File.separator + DOWNLOAD_NAME);
        // mkdirs returns false when the folder already exists, which is the usual case, so its
        // result is not checked.
        dir.mkdirs();
        return dir;
    }

    /** 保存SDK UUID的文件，位于共享外部存储，卸载重装后仍可读回 */
    public File getUuidFile() {
        // The folder may not exist yet when the UUID is first written.
        File dir = new File(Environment.getExternalStorageDirectory(), ROOT_NAME);
        dir.mkdirs();
        return new File(dir, UUID_FILE_NAME);
    }
}
