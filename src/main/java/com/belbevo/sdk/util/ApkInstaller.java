/*
 * Gathers app and process helpers: installing an APK from a file or after downloading it, reading
 * this app's version, checking installed or foreground state, opening other apps, links and
 * settings, and ending the process. The package lookups share getPackageInfo, which turns a
 * missing package into null, so callers can fall back to an empty or zero value. The URL install
 * downloads into the StorageDirs.sdk folder and then calls the file install with the application
 * context.
 */
package com.belbevo.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.belbevo.sdk.core.StorageDirs;
import com.belbevo.sdk.provider.BelbeVoFileProvider;
import com.belbevo.sdk.util.download.DownloadCallback;
import com.belbevo.sdk.util.download.DownloadConfig;
import com.belbevo.sdk.util.download.DownloadInfo;
import com.belbevo.sdk.util.download.DownloadManager;

import java.io.File;
import java.util.List;

/**
 * 应用与进程相关的工具：安装APK、版本信息、退出、打开其他应用等
 */
public final class ApkInstaller {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private ApkInstaller() {
    }

    /** 当前是否在主线程 */
    public static boolean isMainThread() {
        // True only on the thread whose Looper is the main looper; a thread without a Looper gets
        // null and so returns false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** 获取应用版本名，取不到时返回空串 */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // Gives an empty string both when the package lookup fails and when the manifest has no
        // versionName.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** 获取应用版本号，取不到时返回0 */
    public static long getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info != null ? info.versionCode : 0;
    }

    /** 安装APK */
    public static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Callers pass the application context, which needs a new task to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A file:// Uri throws FileUriExposedException from N on, so the installer gets a
            // content Uri with a read grant.
            uri = BelbeVoFileProvider.getFileUri(context, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // The package installer before N accepts only file:// Uris (min SDK is 19).
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        context.startActivity(intent);
    }

    /** 下载网页中的APK链接，下载完成后安装 */
    public static void install(Activity activity, String url) {
        // The application context is what the download callback keeps, so a finished download does
        // not hold the activity; install(Context, File) adds FLAG_ACTIVITY_NEW_TASK, which that
        // context needs.
        final Context appContext = activity.getApplicationContext();
        File directory = StorageDirs.sdk.getDownloadDir();
        DownloadManager.getInstance().start(new DownloadConfig(url, directory, new DownloadCallback() {
            @Override
            public void onComplete(DownloadInfo info) {
                // Runs when the download reports completion and hands the downloaded file to the
                // package installer.
                install(appContext, info.getFile());
            }
        }));
    }

    /** 强制公告的退出按钮：退出游戏 */
    public static void exitGame(Activity activity) {
        // Forced notices (types 3 and 4) never end the notice session, so their only way out is
        // leaving the game.
        exitApp(activity);
    }

    /** 退出应用：结束当前进程 */
    public static void exitApp(Context context) {
        // Ends this process at once, so no further Activity lifecycle callbacks run.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /** 是否有Activity能处理该Intent */
    public static boolean canHandleIntent(Context context, Intent intent) {
        List<?> list = context.getPackageManager().queryIntentActivities(intent, 0);
        // A null result and an empty list from the package manager both mean that no activity can
        // handle the intent.
        return list != null && !list.isEmpty();
    }

    /** 本应用是否在前台 */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                // Only IMPORTANCE_FOREGROUND counts, so a process that is visible but not in front
                // gives false; if this pid is not in the list, the result is also false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** 应用是否已安装 */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Any package that getPackageInfo cannot find reads as not installed.
        return getPackageInfo(context, packageName) != null;
    }


    /** 启动其他应用 */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // An installed package without a launcher activity has no launch intent.
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 用浏览器等外部应用打开链接 */
    public static void openUrl(Activity activity, String url) {
        // Starts from the activity itself, so unlike the context-based helpers it adds no new-task
        // flag.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** 打开本应用的系统设置页 */
    public static void openAppSettings(Context context) {
        // The package: Uri names this app, so the settings screen opens on its details page;
        // NEW_TASK lets a non-activity context start it.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Flags 0 fetch only basic package info such as the version name and code;
     * NameNotFoundException becomes null for the callers above.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
