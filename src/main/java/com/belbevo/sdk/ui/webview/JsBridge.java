/*
 * Dispatches named calls from page script to a small set of device actions and returns a string
 * result to the page. callFunction is the single entry point and passes the name to dispatch.
 * dispatch maps each FUNC_ constant to a helper that parses its JSON param, performs the action
 * and returns null; only getSdkVersionName returns a value. Any exception on the way is logged and
 * becomes a null result, so no Java exception reaches the page. Downloads are accepted only from
 * the origin of the stored init URL, and a completed APK is passed on for installation.
 */
package com.belbevo.sdk.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.belbevo.sdk.bean.GlobalData;
import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.StorageDirs;
import com.belbevo.sdk.util.ApkInstaller;
import com.belbevo.sdk.util.JsonUtils;
import com.belbevo.sdk.util.Logger;
import com.belbevo.sdk.util.StringUtils;
import com.belbevo.sdk.util.ToastUtils;
import com.belbevo.sdk.util.download.DownloadCallback;
import com.belbevo.sdk.util.download.DownloadConfig;
import com.belbevo.sdk.util.download.DownloadInfo;
import com.belbevo.sdk.util.download.DownloadManager;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class JsBridge {
    /**
     * The global name under which CommonWebView exposes CommonWebViewClient to page script; every
     * page that calls the bridge depends on this exact string.
     */
    public static final String JS_INTERFACE_NAME = "SdkItemClickListener";
    private static final String TAG = Logger.makeLogTag("JS2Android");

    private static final String FUNC_CLIP_TEXT = "clipText";
    private static final String FUNC_TOAST = "toast";
    private static final String FUNC_CALL = "call";
    private static final String FUNC_SCHEME = "scheme";
    private static final String FUNC_DOWNLOAD = "download";
    private static final String FUNC_GET_SDK_VERSION_NAME = "getSdkVersionName";

    public String callFunction(Activity activity, String functionName, String param, int fromWhere) {
        String result = null;
        try {
            // A null functionName makes the String switch throw NullPointerException, which is
            // caught below and gives a null result.
            result = dispatch(activity,functionName, param, fromWhere);
        } catch (Exception e) {
            Logger.w(TAG, "callFunction: " + functionName, e);
        }
        return result;
    }

    private String dispatch(Activity activity, String functionName, String param, int fromWhere) {
        String result = null;

        switch (functionName) {
            case FUNC_CLIP_TEXT:
                result = clipText(activity, param);
                break;
            case FUNC_TOAST:
                result = toast(activity, param);
                break;
            case FUNC_CALL:
                result = callPhone(activity, param);
                break;
            case FUNC_SCHEME:
                result = openScheme(activity, param);
                break;
            case FUNC_DOWNLOAD:
                result = download(activity, param);
                break;
            case FUNC_GET_SDK_VERSION_NAME:
                result = "1.2.0";
                break;
            // Unknown function names fall through here and return null.
            default:

                break;
        }

        return result;
    }

    private static String download(Context ctx, String param) {
        // Only a file from the SDK's own backend (same scheme, host and port) is fetched and installed.
        if (StringUtils.isEmpty(param) || !isBackendUrl(ctx, param)) {
            return null;
        }
        // Files are saved in the SDK download directory, and the callback acts only when a
        // download completes.
        File directory = StorageDirs.sdk.getDownloadDir();
        DownloadConfig config = new DownloadConfig(param, directory, new DownloadCallback() {
            @Override
            public void onStart(DownloadInfo info) {
            }

            @Override
            public void onComplete(DownloadInfo info) {
                File file = info.getFile();
                if (file.getName().endsWith(".apk")) {
                    ApkInstaller.install(AppHelper.getContext(), file);
                }
            }

            @Override
            public void onError(DownloadInfo info, String error) {
            }

            @Override
            public void onCancel(DownloadInfo info, String message) {
            }
        });
        // The page gets null back as soon as the download is started and learns nothing of how it
        // ends.
        DownloadManager.getInstance().start(config);
        return null;
    }

    private static boolean isBackendUrl(Context ctx, String url) {
        String initUrl = ConfigManager.getInstance().getGlobalData(ctx).getInitUrl();
        // With no stored init URL, every download is refused.
        if (StringUtils.isEmpty(initUrl)) {
            return false;
        }
        Uri backend = Uri.parse(initUrl);
        Uri link = Uri.parse(url);
        // The host is compared case-insensitively, the scheme exactly and the port as parsed.
        // getPort returns -1 when no port is written, so a backend URL with an explicit :443 (443)
        // and a link with no port (-1) do not match, even over https.
        return backend.getHost() != null && backend.getHost().equalsIgnoreCase(link.getHost())
                && TextUtils.equals(backend.getScheme(), link.getScheme()) && backend.getPort() == link.getPort();
    }

    private static String openScheme(Context ctx, String param) {
        String scheme = null;
        try {
            JSONObject object = new JSONObject(param);
            scheme = JsonUtils.getString(object, "scheme");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bad JSON only prints a stack trace, and a missing or empty scheme returns null here.
        if (StringUtils.isEmpty(scheme)) {
            return null;
        }

        final String finalScheme = scheme;
        // Bridge calls arrive off the UI thread, so the activity start is posted to the UI thread.
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalScheme));
                // The launch is skipped when no installed activity resolves the Intent; otherwise
                // startActivity would throw ActivityNotFoundException.
                if (canHandleIntent(ctx, intent)) {
                    ctx.startActivity(intent);
                }
            }
        });

        return null;
    }

    private static boolean canHandleIntent(Context ctx, Intent intent) {
        List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, 0);
        return !list.isEmpty();
    }

    /**
     * 拨打电话
     */
    private static String callPhone(Context ctx, String param) {
        try {
            JSONObject object = new JSONObject(param);
            String phone = JsonUtils.getString(object, "phone");
            // The phone string goes straight to AppHelper.dialPhone; parse errors are logged and
            // swallowed.
            AppHelper.dialPhone(ctx, phone);
        } catch (Exception e) {
            Logger.w(TAG, "call: ", e);
        }

        return null;
    }

    private static String getAppId(Context ctx) {
        GlobalData globalData = ConfigManager.getInstance().getGlobalData(ctx);
        return globalData.getAppId();
    }

    /**
     * Toast
     */
    private static String toast(Context ctx, String param) {
        try {
            JSONObject object = new JSONObject(param);
            String text = JsonUtils.getString(object, "toast");
            // Only a duration of 1 gives a long toast; 0 or any other value gives a short one.
            int duration = JsonUtils.getInt(object, "duration");
            showToast(ctx, text, duration == 1);
        } catch (Exception e) {
            Logger.w(TAG, "toast: ", e);
        }

        return null;
    }

    /**
     * 复制到剪贴板
     */
    private static String clipText(Context ctx, String param) {
        try {
            JSONObject object = new JSONObject(param);
            String label = JsonUtils.getString(object, "label");
            String text = JsonUtils.getString(object, "text");
            String toast = JsonUtils.getString(object, "toast");
            copyToClipboard(ctx, label, text, toast);
        } catch (Exception e) {
            Logger.w(TAG, "clipText: ", e);
        }

        return null;
    }

    private static void copyToClipboard(Context context, String label, String text, String toast) {
        if (context == null) return;
        // Before copying, an empty label is replaced with the fixed fallback label and empty text
        // with an empty string.
        StringUtils.copyText(context, StringUtils.isEmpty(label) ? "ewlabel" : label, StringUtils.isEmpty(text) ? "" : text);
        if (!StringUtils.isEmpty(toast)) {
            // The confirmation toast after copying is always the long kind.
            showToast(context, toast, true);
        }
    }

    private static void showToast(Context ctx, String text, boolean lengthLong) {
        ToastUtils.show(ctx, text, lengthLong);
    }
}
