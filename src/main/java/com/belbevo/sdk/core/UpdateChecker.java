/*
 * Decides after init whether an update prompt is needed, using InitData from ConfigManager, and
 * reports completion through onFinish. checkUpdate stores its callback in a static field that
 * onFinish reads. The skip paths call onFinish directly, while the probe path hands off to
 * UpdateDialog or UpdateActivity instead. onFinish runs the callback on the UI thread, or, with no
 * callback, shows the init notice when the current activity is alive.
 */
package com.belbevo.sdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.belbevo.sdk.activity.UpdateActivity;
import com.belbevo.sdk.bean.InitData;
import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.ui.view.UpdateDialog;
import com.belbevo.sdk.util.download.DownloadManager;

import java.io.File;

/**
 * 更新检查
 */

public class UpdateChecker {

    private static final String TAG = UpdateChecker.class.getSimpleName();

    /**
     * Static, so each checkUpdate call replaces the callback of any earlier check.
     */
    private static SimpleCallback<Void> callback;

    private static UpdateChecker instance;

    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }

        return instance;
    }

    private UpdateChecker() {
    }

    /**
     * 检查是否需要更新
     */
    public void checkUpdate(final Activity activity, final boolean fromConvert, final SimpleCallback<Void> callback) {
        // Stored before any early return, so onFinish sees this call's callback, which may be
        // null.
        this.callback = callback;
        InitData initData = ConfigManager.getInstance().getInitData(activity.getApplicationContext());

        final int type = initData.getUpdateType();
        final String url = initData.getUpdateUrl();
        boolean enableConvert = initData.isEnableConvert();

        // 开启转换且不是从转换流程调用时，不进行检测更新
        if (enableConvert && !fromConvert) {
            onFinish();
            return;
        }

        // Update type 0 or an empty URL means nothing to offer, so the flow finishes at once.
        if (type == 0 || TextUtils.isEmpty(url)) {
            onFinish();
            return;
        }

        // Probes the URL against the SDK download directory. The listener learns whether a file is
        // already complete, the file, and the length.
        DownloadManager.probe(url, StorageDirs.sdk.getDownloadDir(), new DownloadManager.DownloadListener() {
            @Override
            public void onResult(boolean finished, File file, long length) {
                boolean enableDialog = SdkConfigs.load(AppHelper.getContext()).isEnableUpdateDialog();
                // Outside the convert flow, with the dialog enabled, UpdateDialog is shown;
                // otherwise UpdateActivity starts. Both receive type == 1 as a flag and "" when no
                // file exists.
                if (enableDialog && !fromConvert) {
                    UpdateDialog.showUpdateDialog(activity, url, length, file != null ? file.getAbsolutePath() : "", type == 1, finished, null);
                } else {
                    UpdateActivity.start(AppHelper.getContext(), length, file != null ? file.getAbsolutePath() : "", finished, url, type == 1, fromConvert);
                }
            }
        });
    }

    /**
     * 更新检查结束，回调或继续后续流程
     */
    public void onFinish() {
        // With a callback, it runs on the UI thread. With none, the init notice is shown only if
        // the current activity is still alive.
        if (callback != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.callback(null);
                }
            });
        } else if (AppHelper.isActivityAlive(SdkFacade.getInstance().getCurrentActivity())) {
            SdkFacade.getInstance().showNoticeOnInit(null);
        }
    }
}
