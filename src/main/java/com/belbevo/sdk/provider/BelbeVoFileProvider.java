package com.belbevo.sdk.provider;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.belbevo.sdk.core.AppHelper;

import java.io.File;

/**
 * SDK专用的FileProvider，authority为应用包名加固定后缀
 */

public class BelbeVoFileProvider extends FileProvider {
    private static final String FILE_PROVIDER_SUFFIX = ".belbevo.fileprovider";

    /**
     * 获取文件的Uri
     *
     * @param context current context
     * @param file    file
     * @return uri
     */
    public static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus the suffix, e.g.
        // com.example.game.belbevo.fileprovider. It must match the manifest entry, or getUriForFile
        // throws.
        return FileProvider.getUriForFile(context,
                context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
    }

    @Override
    public boolean onCreate() {
        // Providers are created before Application.onCreate, so AppHelper is initialized at
        // process start. A null context skips that step.
        Context context = getContext();
        if (context != null) {
            AppHelper.initialize(context);
        }
        return super.onCreate();
    }
}
