/*
 * Shows the update prompt as a small state machine of six screens: new version, downloading,
 * paused, cancel tip, failed and complete. The state field picks which views show and what the
 * left and right buttons do. A download runs through DownloadManager with this dialog as its
 * callback, and progress, completion, pause and error events move the screen. State, progress,
 * size, path, url and the force flag go into the saved bundle and come back in onCreate, so a
 * recreated dialog resumes on the same screen.
 */
package com.belbevo.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.PermissionRequester;
import com.belbevo.sdk.core.SdkFacade;
import com.belbevo.sdk.core.StorageDirs;
import com.belbevo.sdk.core.UpdateChecker;
import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.util.download.DownloadCallback;
import com.belbevo.sdk.util.download.DownloadConfig;
import com.belbevo.sdk.util.download.DownloadInfo;
import com.belbevo.sdk.util.download.DownloadManager;
import com.belbevo.sdk.util.ApkInstaller;
import com.belbevo.sdk.util.AndroidVersion;
import com.belbevo.sdk.util.ClickGuard;
import com.belbevo.sdk.util.NetworkUtils;
import com.belbevo.sdk.util.ResourceUtils;
import com.belbevo.sdk.util.StringUtils;
import com.belbevo.sdk.util.FileUtils;

import java.io.File;

public class UpdateDialog extends BaseDialog implements View.OnClickListener, DownloadCallback {
    /**
     * State codes are stored as ints in the saved bundle and matched in setState, onLeftClick and
     * onRightClick, so changing a value changes what a restored dialog shows.
     */
    private static final int STATE_NEW_VERSION = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_CANCEL_TIP = 2;
    private static final int STATE_FAILED = 3;
    private static final int STATE_COMPLETE = 4;
    private static final int STATE_PAUSED = 5;
    private static final String STATE_KEY = "state";
    private static final String COMPLETE_KEY = "complete";
    private static final String SIZE_KEY = "mSize";
    private static final String FILE_PATH_KEY = "file_path";
    private static final String PROGRESS_KEY = "progress";
    private static final String URL_KEY = "url";
    private static final String FORCE_UPDATE_KEY = "force_update";
    private LinearLayout downloadSizeBg;
    private LinearLayout progressBg;
    private LinearLayout contentBg;
    private TextView downloadSizeText;
    private TextView contentTitleText;
    private TextView contentText;
    private TextView progressText;
    private ProgressBar progressBar;
    private TextView leftButton;
    private TextView rightButton;
    private TextView tipText;
    /**
     * Current screen; it is written only through setState, restoreState and onComplete, and both
     * button handlers branch on it.
     */
    private int state = STATE_NEW_VERSION;
    private String size;
    /**
     * Percent as text, such as "42.7", shown in the progress line and highlighted there as the
     * same substring.
     */
    private String progress;
    /**
     * True once an APK is on disk; it turns the new-version right button into install instead of
     * download.
     */
    private boolean downloadComplete;
    private boolean forceUpdate;
    /**
     * Key for starting and pausing the download, and the page opened by the install-fail tip.
     */
    private String url;
    private String filePath;

    public UpdateDialog(Context context) {
        super(context);
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UpdateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Builds and shows the dialog on the UI thread; it can't be dismissed by touching outside or
     * by cancel, so only the buttons close it. The owner activity set here is later used for the
     * mobile-network prompt and the tip link.
     */
    public static void showUpdateDialog(final Activity activity,
                             final String url,
                             final long size,
                             final String path,
                             final boolean isForceUpdate,
                             final boolean isDownloadComplete,
                             final OnDismissListener listener) {
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateDialog dialog = new UpdateDialog(activity
                        , ResourceUtils.getStyleId(AppHelper.getContext(), "belbevo_style_dialog"));
                dialog.setUrl(url);
                // The byte count is formatted to text here; updateViews compares that text against
                // "0.0kb" to decide on the unknown label.
                dialog.setSize(FileUtils.formatSize(size));
                dialog.setFilePath(path);
                dialog.setForceUpdate(isForceUpdate);
                dialog.setDownloadComplete(isDownloadComplete);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setOwnerActivity(activity);
                if (listener != null) {
                    dialog.setOnDismissListener(listener);
                }
                dialog.show();
            }
        });
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setFilePath(String path) {
        filePath = path;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setDownloadComplete(boolean downloadComplete) {
        this.downloadComplete = downloadComplete;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore must run before bindViews and updateViews, because rendering reads state, size
        // and progress.
        setContentView(ResourceUtils.getLayoutId(getContext(), "belbevo_dialog_update"));
        restoreState(savedInstanceState);
        bindViews();
        updateViews();
    }

    /**
     * With no bundle, the values from the setters stay as they are and only state and progress are
     * reset, so a fresh dialog always opens on the new-version screen at 0.0.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt(STATE_KEY, STATE_NEW_VERSION);
            downloadComplete = savedInstanceState.getBoolean(COMPLETE_KEY, false);
            size = savedInstanceState.getString(SIZE_KEY, "0");
            filePath = savedInstanceState.getString(FILE_PATH_KEY, "");
            progress = savedInstanceState.getString(PROGRESS_KEY, "0.0");
            url = savedInstanceState.getString(URL_KEY);
            forceUpdate = savedInstanceState.getBoolean(FORCE_UPDATE_KEY);
        } else {
            state = STATE_NEW_VERSION;
            progress = "0.0";
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putInt(STATE_KEY, state);
        bundle.putBoolean(COMPLETE_KEY, downloadComplete);
        bundle.putString(SIZE_KEY, size);
        bundle.putString(FILE_PATH_KEY, filePath);
        bundle.putString(PROGRESS_KEY, progress);
        bundle.putString(URL_KEY, url);
        bundle.putBoolean(FORCE_UPDATE_KEY, forceUpdate);
        return bundle;
    }

    private void bindViews() {
        downloadSizeBg = findViewByResName(
                "belbevo_download_size_bg");
        progressBg = findViewByResName(
                "belbevo_progress_bg");
        tipText = findViewByResName("belbevo_tip_bg");
        tipText.setText(buildInstallTip());
        tipText.setOnClickListener(this);
        showView(tipText);
        downloadSizeText = findViewByResName(
                "belbevo_download_size_tv");
        contentBg = findViewByResName(
                "belbevo_content_bg");
        contentTitleText = findViewByResName(
                "belbevo_content_title_tv");
        contentText = findViewByResName(
                "belbevo_content_tv");
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        progressText = findViewByResName("belbevo_progress_tv");
        progressBar = findViewByResName(
                "belbevo_progress_bar");
        leftButton = findViewByResName("belbevo_left_btn");
        leftButton.setOnClickListener(this);
        rightButton = findViewByResName("belbevo_right_btn");
        rightButton.setOnClickListener(this);
    }

    private void updateViews() {
        // Size must be non-null here; a size equal to "0.0kb" in any case shows the unknown label
        // instead.
        downloadSizeText.setText(size.equalsIgnoreCase("0.0kb") ? getString(
                "belbevo_unknown") : size);
        setState(state);
    }

    /**
     * Stores the state before rendering, so the button handlers and onSaveInstanceState see the
     * new screen; a code outside the six cases is stored but changes no views.
     */
    private void setState(int state) {
        this.state = state;
        switch (this.state) {
            case STATE_NEW_VERSION:
                showNewVersion();
                break;
            case STATE_DOWNLOADING:
                showDownloading();
                break;
            case STATE_PAUSED:
                showPaused();
                break;
            case STATE_CANCEL_TIP:
                showCancelTip();
                break;
            case STATE_FAILED:
                showFailed();
                break;
            case STATE_COMPLETE:
                showComplete();
                break;
        }
    }

    private void showNewVersion() {
        contentText.setTextColor(getColor("belbevo_black_48464c"));
        // The update message is read as HTML from the init data; any exception while getting it
        // falls back to the stock new-version text.
        try {
            contentText.setText(Html.fromHtml(
                    ConfigManager.getInstance().getInitData(
                            getContext()).getUpdateMsg()));
        } catch (Exception e) {
            contentText.setText(getString("belbevo_new_version_found"));
        }
        // Left exits the game when the update is forced and defers it otherwise; right reads
        // install when a finished download is known.
        leftButton.setText(getString(
                forceUpdate ? "belbevo_exit_game" : "belbevo_update_later"));
        rightButton.setText(getString(
                downloadComplete ? "belbevo_install_right_now" : "belbevo_update_right_now"));
        setViewGone(progressBg, true);
        showView(downloadSizeBg);
        showView(contentBg);
        showView(contentTitleText);
        showView(contentText);
        showView(leftButton);
        showView(rightButton);
    }

    private void showDownloading() {
        leftButton.setText(getString("belbevo_cancel"));
        rightButton.setText(getString("belbevo_pause"));
        progressText.setTextColor(getColor("belbevo_black_48464c"));
        progressText.setText(buildProgressText(formatString(
                "belbevo_downloading", progress), progress));
        setViewGone(contentBg, true);
        showView(leftButton);
        showView(rightButton);
        showView(progressBg);
        showView(tipText);
        showView(downloadSizeBg);
    }

    private void showPaused() {
        leftButton.setText(getString("belbevo_cancel"));
        rightButton.setText(getString("belbevo_continue_download"));
        progressText.setTextColor(getColor("belbevo_black_48464c"));
        progressText.setText(buildProgressText(formatString(
                "belbevo_download_pause", progress), progress));
        setViewGone(contentBg, true);
        showView(leftButton);
        showView(rightButton);
        showView(progressBg);
        showView(tipText);
        showView(downloadSizeBg);
    }

    private void showCancelTip() {
        contentText.setTextColor(getColor("belbevo_red_ff3049"));
        contentText.setText(getString(forceUpdate ? "belbevo_download_cancel_tip" :
                "belbevo_download_cancel_and_enter_game"));
        // The content text scrolls, so it is reset to the top when it is reused for the short
        // cancel warning.
        contentText.scrollTo(0, 0);
        leftButton.setText(getString(
                forceUpdate ? "belbevo_exit_game" : "belbevo_enter_game"));
        rightButton.setText(getString("belbevo_continue_download"));
        setViewGone(downloadSizeBg, true);
        setViewGone(contentTitleText, true);
        setViewGone(progressBg, true);
        showView(contentBg);
        showView(contentText);
        showView(tipText);
        showView(leftButton);
        showView(rightButton);
    }

    private void showFailed() {
        leftButton.setText(getString("belbevo_cancel"));
        rightButton.setText(getString("belbevo_retry"));
        progressText.setText(getString("belbevo_download_interrupt_tip"));
        progressText.setTextColor(getColor("belbevo_red_ff3049"));
        setViewGone(contentBg, true);
        showView(downloadSizeBg);
        showView(progressBg);
        showView(tipText);
        showView(leftButton);
        showView(rightButton);
    }

    /**
     * Only the right button is left visible on this screen, and onRightClick maps it to exitApp.
     */
    private void showComplete() {
        contentText.setTextColor(getColor("belbevo_red_ff3049"));
        contentText.setText(getString("belbevo_download_complete_tip"));
        rightButton.setText(getString("belbevo_sure"));
        setViewGone(downloadSizeBg, true);
        setViewGone(contentTitleText, true);
        setViewGone(progressBg, true);
        setViewGone(leftButton, true);
        showView(contentBg);
        showView(contentText);
        showView(tipText);
        showView(rightButton);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen pauses the download for this url, so no transfer keeps running while
        // the dialog is stopped.
        DownloadManager.getInstance().pause(url);
    }

    /**
     * Left empty so the back key can't close the dialog; closing goes through closeUpdate or
     * exitApp.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        // Drops taps that ClickGuard reports as too fast, so a double tap can't run two state
        // moves.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (view.equals(leftButton)) {
            onLeftClick();
        } else if (view.equals(rightButton)) {
            onRightClick();
        } else if (view.equals(tipText)) {
            // The tip falls back to the SDK's current activity when no owner activity was set.
            AppHelper.openDownloadUrl(
                    getOwnerActivity() == null ? SdkFacade.getInstance().getCurrentActivity() :
                            getOwnerActivity(), url);
        }
    }

    /**
     * Any active, paused or failed download first moves to the cancel-tip screen instead of
     * closing at once; only from there does left close or exit.
     */
    private void onLeftClick() {
        switch (state) {
            case STATE_NEW_VERSION:
                closeUpdate();
                break;
            case STATE_DOWNLOADING:
            case STATE_PAUSED:
            case STATE_FAILED:
                setState(STATE_CANCEL_TIP);
                break;
            case STATE_CANCEL_TIP:
                if (forceUpdate) {
                    exitApp();
                } else {
                    closeUpdate();
                }
                break;
        }
    }

    /**
     * From cancel tip, paused or failed, right restarts through startDownload, which asks for
     * storage permission again on newer targets.
     */
    private void onRightClick() {
        switch (state) {
            case STATE_NEW_VERSION:
                installOrStartDownload();
                break;
            case STATE_DOWNLOADING:
                DownloadManager.getInstance().pause(url);
                setState(STATE_PAUSED);
                break;
            case STATE_PAUSED:
            case STATE_FAILED:
            case STATE_CANCEL_TIP:
                startDownload();
                break;
            case STATE_COMPLETE:
                exitApp();
                break;
        }
    }

    /**
     * On a target of API 23 or higher, storage permission is requested first and a denial leaves
     * the state unchanged. The state moves to downloading right after checkNetworkAndDownload
     * returns, even when that call has only put up the mobile-network prompt and no task has
     * started yet.
     */
    private void startDownload() {
        if (AndroidVersion.isTargetSdkAtLeastM(AppHelper.getContext())) {
            PermissionRequester.requestStoragePermission(AppHelper.getContext(),
                    false,
                    true, new SimpleCallback() {
                        @Override
                        public void callback(Object result) {
                            onPermissionResult((Boolean) result);
                        }

                        public void onPermissionResult(Boolean result) {
                            if (!result) {
                                return;
                            }
                            checkNetworkAndDownload();
                            setState(STATE_DOWNLOADING);
                        }
                    });
        } else {
            checkNetworkAndDownload();
            setState(STATE_DOWNLOADING);
        }
    }

    /**
     * Same permission gate as startDownload, but installs directly when a finished download is
     * known and its file still exists; otherwise it downloads.
     */
    private void installOrStartDownload() {
        if (AndroidVersion.isTargetSdkAtLeastM(AppHelper.getContext())) {
            PermissionRequester.requestStoragePermission(AppHelper.getContext(),
                    false,
                    true, new SimpleCallback() {
                        @Override
                        public void callback(Object result) {
                            onPermissionResult((Boolean) result);
                        }

                        public void onPermissionResult(Boolean result) {
                            if (!result) {
                                return;
                            }
                            File apk = new File(filePath);
                            if (downloadComplete && apk.exists()) {
                                installApk(apk);
                            } else {
                                checkNetworkAndDownload();
                                setState(STATE_DOWNLOADING);
                            }
                        }
                    });
        } else {
            File apk = new File(filePath);
            if (downloadComplete && apk.exists()) {
                installApk(apk);
            } else {
                checkNetworkAndDownload();
                setState(STATE_DOWNLOADING);
            }
        }
    }

    private void checkNetworkAndDownload() {
        // On a mobile network the user must confirm before the task starts. Choosing later on an
        // optional update sets paused and then closes through closeUpdate; on a forced update it
        // exits.
        if (NetworkUtils.isMobile(AppHelper.getContext())) {
            SDKDialog.showLeftRightDialog(
                    getOwnerActivity(), getString("belbevo_download_by_mobile_network"),
                    getString(forceUpdate ? "belbevo_exit_game" : "belbevo_update_later"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (forceUpdate) {
                                exitApp();
                            } else {
                                setState(STATE_PAUSED);
                                closeUpdate();
                            }
                            dialog.dismiss();
                        }
                    }
                    , getString("belbevo_continue_download"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownloadTask();
                            dialog.dismiss();
                        }
                    });
        } else {
            startDownloadTask();
        }
    }

    private void startDownloadTask() {
        // This dialog is passed as the DownloadCallback, so onProgress, onComplete, onPaused and
        // onError drive the screen from here on.
        File directory = StorageDirs.sdk.getDownloadDir();
        DownloadConfig config = new DownloadConfig(url, directory, this);
        DownloadManager.getInstance().start(config);
    }

    private void installApk(File apk) {
        if (null == apk || !apk.exists()) {
            return;
        }
        ApkInstaller.install(AppHelper.getContext(), apk);
    }

    /**
     * A forced update can't be skipped, so closing means exiting. Otherwise UpdateChecker is told
     * the flow has finished before the dialog goes.
     */
    private void closeUpdate() {
        if (forceUpdate) {
            exitApp();
        } else {
            UpdateChecker.getInstance().onFinish();
            dismissDialog();
        }
    }

    private void exitApp() {
        // Pauses first so the download for this url is stopped before the app exit is requested.
        DownloadManager.getInstance().pause(url);
        ApkInstaller.exitApp(AppHelper.getContext());
        dismissDialog();
    }

    @Override
    public void onProgress(DownloadInfo info) {
        // Progress is clamped to 0 to 100, and an unknown total counts as 0. For example, -1 or
        // any value with a total of 0 gives 0.0, 130 gives 100.0, and 42.7 sets the bar to 42 with
        // the text "42.7".
        float rate = info.getProgress();
        if (rate < 0 || info.getTotalSize() <= 0) {
            rate = 0.0f;
        }
        if (rate > 100.0f) {
            rate = 100.0f;
        }
        progress = String.valueOf(rate);
        progressBar.setProgress((int) rate);
        progressText.setText(buildProgressText(
                formatString("belbevo_downloading", progress),
                progress));
    }

    @Override
    public void onComplete(DownloadInfo info) {
        progress = "100.0";
        progressBar.setProgress(100);
        progressText.setText(
                buildProgressText(formatString(
                        "belbevo_downloading", progress)
                        , progress));
        // Going back to the new-version screen with downloadComplete true makes the right button
        // read install, so the user can retry installing if the automatic attempt below is left.
        downloadComplete = true;
        state = STATE_NEW_VERSION;
        setState(STATE_NEW_VERSION);
        // The path is rebuilt from the download's directory and file name, replacing any path
        // passed in, so a later install uses the file just written.
        filePath = info.getDirectory() + File.separator + info.getFileName();
        installApk(new File(filePath));
    }

    @Override
    public void onPaused(DownloadInfo info, String msg) {
        // Uses the same clamping as onProgress but shows the pause label; the state field is not
        // changed here.
        float rate = info.getProgress();
        if (rate < 0 || info.getTotalSize() <= 0) {
            rate = 0.0f;
        }
        if (rate > 100.0f) {
            rate = 100.0f;
        }
        progress = String.valueOf(rate);
        progressBar.setProgress((int) rate);
        progressText.setText(buildProgressText(
                formatString("belbevo_download_pause", progress),
                progress));
    }

    /**
     * Highlights the progress substring of the formatted line in the main color; it relies on that
     * number appearing in the text as given.
     */
    private Spannable buildProgressText(String src, String progress) {
        return StringUtils.highlight(src, progress,
                getColor("belbevo_color_main"));
    }

    @Override
    public void onError(DownloadInfo info, String msg) {
        setState(STATE_FAILED);
    }

    /**
     * The whole tip string is underlined and drawn in orange with antialiasing, marking the text
     * that opens the download url when tapped.
     */
    private Spannable buildInstallTip() {
        String src = getString("belbevo_install_fail_tip");
        Spannable span = new SpannableString(src);
        span.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setUnderlineText(true);
                tp.setAntiAlias(true);
                tp.setColor(getColor("belbevo_orange_ff6600"));
            }
        }, 0, src.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
