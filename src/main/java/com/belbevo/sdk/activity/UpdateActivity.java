/*
 * Update dialog screen: it prompts for a new version, downloads the APK through DownloadManager
 * with this activity as the DownloadCallback, and hands the finished file to ApkInstaller. A
 * single int state picks one of six layouts in setState, and onLeftClick and onRightClick branch
 * on that same state. On first launch the fields come from the extras set by start (or from
 * ConfigManager init data), they are written to the bundle in onSaveInstanceState, and they are
 * read back from it after recreation. A download request runs in this order: storage permission
 * (target SDK M or later), then a mobile-network confirmation, then startDownload, and the
 * DownloadManager callbacks then drive progress, pause, interruption and install. With forceUpdate
 * set, every way of dismissing the screen exits the app instead.
 */
package com.belbevo.sdk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.belbevo.sdk.core.StorageDirs;
import com.belbevo.sdk.core.UpdateChecker;
import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.util.AndroidVersion;
import com.belbevo.sdk.util.ApkInstaller;
import com.belbevo.sdk.util.ClickGuard;
import com.belbevo.sdk.util.FileUtils;
import com.belbevo.sdk.util.NetworkUtils;
import com.belbevo.sdk.util.StringUtils;
import com.belbevo.sdk.util.download.DownloadCallback;
import com.belbevo.sdk.util.download.DownloadConfig;
import com.belbevo.sdk.util.download.DownloadInfo;
import com.belbevo.sdk.util.download.DownloadManager;

import java.io.File;

/**
 * 版本更新弹窗
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener, DownloadCallback {

    /**
     * Keys shared by start's extras, restoreState and onSaveInstanceState. KEY_SIZE holds the
     * already formatted size text, not a byte count.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_SIZE = "mSize";// 下载包大小
    private static final String KEY_COMPLETE = "complete";// 是否下载完成
    private static final String KEY_FILE_PATH = "file_path";
    private static final String KEY_STATE = "state";
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_FORCE_UPDATE = "force_update";// 是否强制更新

	/**
	 * Holds one of the STATE_* values below. setState both stores and renders it. A value outside
	 * the list is stored but changes nothing on screen.
	 */
	private int state;// 当前状态
    private static final int STATE_PROMPT = 0;// 下载提示
	private static final int STATE_DOWNLOADING = 1;// 下载中
	private static final int STATE_CANCEL_TIP = 2;// 取消提示
	private static final int STATE_INTERRUPTED = 3;// 中断
	private static final int STATE_COMPLETE = 4;// 下载完成
	private static final int STATE_PAUSED = 5; // 暂停

	private TextView contentTv;
	private TextView progressTv;
	private TextView tipTv;
	private ProgressBar progressBar;
	private LinearLayout contentBg;
	private LinearLayout progressBg;
	private LinearLayout downloadSizeBg;
	private TextView leftButton;
	private TextView rightButton;
	private TextView contentTitleTv;
	private TextView downloadSizeTv;

	/**
	 * Formatted by FileUtils.formatSize in start. refreshUi shows the unknown-size text when it
	 * equals "0.0kb", ignoring case.
	 */
	private String fileSize;// 包大小
    private String downloadUrl;// APK下载地址
    private String filePath; // 文件保存路径
    /**
     * Percentage as the text form of a float, for example "42.5". buildProgressText colours that
     * same text inside the full message, and it survives recreation through KEY_PROGRESS.
     */
    private String progressText;// 下载进度文字
    /**
     * Once true, the prompt's right button offers install instead of download, and
     * startInstallOrDownload installs the local file if it still exists.
     */
    private boolean downloadComplete;// 是否下载完成
    private boolean forceUpdate;// 是否强制升级

	/**
	 * The byte size is formatted here so the screen only ever handles the text form. The state is
	 * not passed, so a new screen always opens at the prompt.
	 */
	public static void start(Context ctx, long size, String filePath, boolean isDownloadComplete, String url, boolean forceUpdate,
							 boolean isFromConvert) {
        Intent intent = new Intent(ctx, UpdateActivity.class);
        intent.putExtra(KEY_SIZE, FileUtils.formatSize(size));
        intent.putExtra(KEY_COMPLETE, isDownloadComplete);
        intent.putExtra(KEY_FILE_PATH, filePath);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_FORCE_UPDATE, forceUpdate);
		AppHelper.startActivity(ctx, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("belbevo_activity_update"));

        // Order matters: refreshUi reads the restored fields and writes into the views that
        // initViews binds.
        restoreState(savedInstanceState);
		initViews();
        refreshUi();
        // The old screen's onDestroy paused its download; the recreated one goes on with it, on
        // mobile data once the user agrees again.
        if (state == STATE_DOWNLOADING) {
            confirmMobileDownload();
        }
	}

    private void restoreState(Bundle savedInstanceState) {
        String defaultString = "";
        if (savedInstanceState != null) { // 根据存活状态恢复状态值
            // The saved bundle takes priority over the launch intent, so a recreated screen keeps
            // its state, progress and completed file path.
            state = savedInstanceState.getInt(KEY_STATE, STATE_PROMPT);
            downloadComplete = savedInstanceState.getBoolean(KEY_COMPLETE, false);
            fileSize = savedInstanceState.getString(KEY_SIZE, "0");
            filePath = savedInstanceState.getString(KEY_FILE_PATH, defaultString);
            progressText = savedInstanceState.getString(KEY_PROGRESS, "0.0");
            downloadUrl = savedInstanceState.getString(KEY_URL);
            forceUpdate = savedInstanceState.getBoolean(KEY_FORCE_UPDATE);
        } else { // 初始化默认值
            state = STATE_PROMPT;
            Intent intent = getIntent();
            downloadComplete = intent != null && intent.getBooleanExtra(KEY_COMPLETE, false);
            fileSize = intent != null ? intent.getStringExtra(KEY_SIZE) : "0";
            filePath = intent != null ? intent.getStringExtra(KEY_FILE_PATH) : defaultString;
            progressText = "0.0";
            // Without an intent, the URL and the force flag come from ConfigManager's init data,
            // where update type 1 means forced.
            downloadUrl = intent != null ? intent.getStringExtra(KEY_URL) :
                    ConfigManager.getInstance().getInitData(this).getUpdateUrl();
            forceUpdate = intent != null ? intent.getBooleanExtra(KEY_FORCE_UPDATE, false) :
                    ConfigManager.getInstance().getInitData(this).getUpdateType() == 1;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_STATE, state);
        outState.putBoolean(KEY_COMPLETE, downloadComplete);
        outState.putString(KEY_SIZE, fileSize);
        outState.putString(KEY_FILE_PATH, filePath);
        outState.putString(KEY_PROGRESS, progressText);
        outState.putString(KEY_URL, downloadUrl);
        outState.putBoolean(KEY_FORCE_UPDATE, forceUpdate);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
		downloadSizeBg = findViewByName("belbevo_download_size_bg");
		progressBg = findViewByName("belbevo_progress_bg");
		tipTv = findViewByName("belbevo_tip_bg");
		// The underlined tip stays visible in every state. Tapping it opens downloadUrl through
		// AppHelper as another way to fetch the package.
		tipTv.setText(buildInstallFailTip());
		tipTv.setOnClickListener(this);
		showView(tipTv);
		downloadSizeTv = findViewByName("belbevo_download_size_tv");
		contentBg = findViewByName("belbevo_content_bg");
		contentTitleTv = findViewByName("belbevo_content_title_tv");
		contentTv = findViewByName("belbevo_content_tv");
		contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		progressTv = findViewByName("belbevo_progress_tv");
		progressBar = findViewByName("belbevo_progress_bar");
		leftButton = findViewByName("belbevo_left_btn");
		leftButton.setOnClickListener(this);
		rightButton = findViewByName("belbevo_right_btn");
		rightButton.setOnClickListener(this);
	}

	private void refreshUi() {
		downloadSizeTv.setText(fileSize.equalsIgnoreCase("0.0kb") ? getString("belbevo_unknown")
                : fileSize);
		// Renders the current state, whether restored or the initial prompt.
		setState(state);
	}

    private void setState(int state) {
        // Stored before rendering so the click handlers and onSaveInstanceState see the new state.
        this.state = state;
        switch (state) {
            case STATE_PROMPT:
                showUpdatePrompt();
                break;
            case STATE_DOWNLOADING:
                showDownloading();
                break;
            case STATE_CANCEL_TIP:
                showCancelTip();
                break;
            case STATE_COMPLETE:
                showComplete();
                break;
            case STATE_INTERRUPTED:
                showInterrupted();
                break;
            case STATE_PAUSED:
                showPaused();
                break;
        }
    }

	private void showUpdatePrompt() {
        // 显示新版本提示
		contentTv.setTextColor(getColor("belbevo_black_48464c"));
		// Falls back to the generic new-version text if the configured message is missing or
		// cannot be parsed as HTML.
		try {
			contentTv.setText(Html.fromHtml(ConfigManager.getInstance().getInitData(this).getUpdateMsg()));
        } catch (Exception e) {
			contentTv.setText(getString("belbevo_new_version_found"));
		}
		leftButton.setText(getString(forceUpdate ? "belbevo_exit_game"
                : "belbevo_update_later"));
        // 已经下载完成显示立即安装，尚未下载显示升级
		rightButton.setText(getString(downloadComplete ?
				"belbevo_install_right_now" : "belbevo_update_right_now"));
		// Each show method sets the visibility of every view it relies on, because the previous
		// state may have hidden any of them.
		setViewGone(progressBg, true);
		showView(downloadSizeBg);
		showView(contentBg);
		showView(contentTitleTv);
		showView(contentTv);
		showView(leftButton);
		showView(rightButton);
	}

	private void showDownloading() {
		leftButton.setText(getString("belbevo_cancel"));
		rightButton.setText(getString("belbevo_pause"));
		progressTv.setTextColor(getColor("belbevo_black_48464c"));
		// The message embeds progressText, and buildProgressText then highlights that same
		// substring.
		progressTv.setText(buildProgressText(
                getStringFormatted("belbevo_downloading", progressText), progressText));
		setViewGone(contentBg, true);
		showView(leftButton);
		showView(rightButton);
		showView(progressBg);
		showView(tipTv);
		showView(downloadSizeBg);
	}

    private void showPaused() {
        leftButton.setText(getString("belbevo_cancel"));
        rightButton.setText(getString("belbevo_continue_download"));
        progressTv.setTextColor(getColor("belbevo_black_48464c"));
        progressTv.setText(buildProgressText(getStringFormatted("belbevo_download_pause",
                progressText), progressText));
        setViewGone(contentBg, true);
        showView(leftButton);
        showView(rightButton);
        showView(progressBg);
        showView(tipTv);
        showView(downloadSizeBg);
    }

    private void showCancelTip() {
        contentTv.setTextColor(getColor("belbevo_red_ff3049"));
        contentTv.setText(getString(forceUpdate ?
                "belbevo_download_cancel_tip" :
                "belbevo_download_cancel_and_enter_game"));
        // The same TextView may have been scrolled while it showed the long update message, so it
        // is reset to the top.
        contentTv.scrollTo(0, 0);
        leftButton.setText(getString(forceUpdate ? "belbevo_exit_game"
                : "belbevo_enter_game"));
        rightButton.setText(getString("belbevo_continue_download"));
        setViewGone(downloadSizeBg, true);
        setViewGone(contentTitleTv, true);
        setViewGone(progressBg, true);
        showView(contentBg);
        showView(contentTv);
        showView(tipTv);
        showView(leftButton);
        showView(rightButton);
    }

	private void showInterrupted() {
		leftButton.setText(getString("belbevo_cancel"));
		rightButton.setText(getString("belbevo_retry"));
        progressTv.setText(getString("belbevo_download_interrupt_tip"));
		progressTv.setTextColor(getColor("belbevo_red_ff3049"));
		setViewGone(contentBg, true);
		showView(downloadSizeBg);
		showView(progressBg);
		showView(tipTv);
		showView(leftButton);
		showView(rightButton);
	}

	private void showComplete() {
		contentTv.setTextColor(getColor("belbevo_red_ff3049"));
		contentTv.setText(getString("belbevo_download_complete_tip"));
		rightButton.setText(getString("belbevo_sure"));
		setViewGone(downloadSizeBg, true);
		setViewGone(contentTitleTv, true);
		setViewGone(progressBg, true);
		setViewGone(leftButton, true);
		showView(contentBg);
		showView(contentTv);
		showView(tipTv);
		showView(rightButton);
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen, including through recreation, pauses the download; onCreate resumes
		// it when the restored state is downloading.
		DownloadManager.getInstance().pause(downloadUrl);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View view) {
		// Rapid repeat taps are dropped before any state change.
		if (ClickGuard.isFastClick()) {
			return;
		}

		if (view.equals(leftButton)) {
			onLeftClick();
		} else if (view.equals(rightButton)) {
			onRightClick();
		} else if (view.equals(tipTv)) {
			AppHelper.openDownloadUrl(this, downloadUrl);
        }
    }

	/**
	 * While a download is running, interrupted or paused, the left button only switches to the
	 * cancel tip. The download itself keeps its current status until the user exits or dismisses.
	 */
	private void onLeftClick() {
		switch (state) {
		case STATE_PROMPT:
			dismissUpdate();
            break;
        case STATE_DOWNLOADING:
        case STATE_INTERRUPTED:
        case STATE_PAUSED:
            // 进入下载取消状态
            setState(STATE_CANCEL_TIP);
            break;
        case STATE_CANCEL_TIP:
            if (forceUpdate) {
                exitApp();
            } else {
                dismissUpdate();
            }
        default:
            break;
        }
    }

	/**
	 * During a download the right button pauses it. From the interrupted, cancel tip or paused
	 * states it resumes through requestDownload, since DownloadManager is given the same URL
	 * again.
	 */
	private void onRightClick() {
		switch (state) {
		case STATE_PROMPT:
            // 跳转到对应状态
            startInstallOrDownload();
            break;
        case STATE_DOWNLOADING:
            DownloadManager.getInstance().pause(downloadUrl);
            setState(STATE_PAUSED);
            break;
        case STATE_INTERRUPTED:
        case STATE_CANCEL_TIP:
        case STATE_PAUSED:
            requestDownload();
            break;
        case STATE_COMPLETE:
            exitApp();
        default:
            break;
        }
	}

    /**
     * On target SDK M or later, storage permission is requested first, and a denial leaves the
     * state unchanged. The state becomes downloading right away even while the mobile-network
     * dialog is open; that dialog's buttons later start the download or move to paused.
     */
    private void requestDownload() {
        if (AndroidVersion.isTargetSdkAtLeastM(this)) {
            // 有读取和写入SD卡的权限，则开始下载
            PermissionRequester.requestStoragePermission(this,
                    false, true, new SimpleCallback() {
                @Override
                public void callback(Object arg) {
                    onPermissionResult((Boolean) arg);
                }

                public void onPermissionResult(Boolean isAllowed) {
                    if (!isAllowed) {
                        return;
                    }
                    confirmMobileDownload();
                    setState(STATE_DOWNLOADING);
                }
            });
        } else {
            confirmMobileDownload();
            setState(STATE_DOWNLOADING);
        }
    }

    private void startInstallOrDownload() {
        if (AndroidVersion.isTargetSdkAtLeastM(this)) {
            // 有读取和写入SD卡的权限，则跳转到对应状态
            // 若安装包存在本地则安装，否则开始下载
            PermissionRequester.requestStoragePermission(this,
                    false, true, new SimpleCallback() {
                @Override
                public void callback(Object arg) {
                    onPermissionResult((Boolean) arg);
                }

                public void onPermissionResult(Boolean isAllowed) {
                    if (!isAllowed) {
                        return;
                    }
                    File apkFile = new File(filePath);
                    // Install only when the download was marked complete and the file is still on
                    // disk; otherwise it downloads again.
                    if (downloadComplete && apkFile.exists()) {
                        installApk(apkFile);
                    } else {
                        confirmMobileDownload();
                        setState(STATE_DOWNLOADING);
                    }
                }
            });
        } else {
            File apkFile = new File(filePath);
            if (downloadComplete && apkFile.exists()) {
                installApk(apkFile);
            } else {
                confirmMobileDownload();
                setState(STATE_DOWNLOADING);
            }
        }
    }

    /**
     * On a mobile connection the user must confirm first. Declining exits under forceUpdate, or
     * otherwise marks the state paused and closes the screen. On any other network the download
     * starts without asking.
     */
    private void confirmMobileDownload(){
        // 通过移动网络下载前弹窗提示
        if (NetworkUtils.isMobile(getApplicationContext())) {
            showTwoButtonDialog(getString("belbevo_download_by_mobile_network"),
                    getString(forceUpdate ? "belbevo_exit_game" :
                            "belbevo_update_later"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (forceUpdate) {
                                exitApp();
                            } else {
                                setState(STATE_PAUSED);
                                dismissUpdate();
                            }
                            dialog.dismiss();
                        }
                    }, getString("belbevo_continue_download"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload();
                            dialog.dismiss();
                        }
                    });
        } else {
            startDownload();
        }
    }

    private void startDownload() {
        File updateDir = StorageDirs.sdk.getDownloadDir();
        // 开始下载
        DownloadConfig config = new DownloadConfig(downloadUrl, updateDir, this);
        DownloadManager.getInstance().start(config);
    }

    private void installApk(File apkFile){
        if (apkFile != null && apkFile.exists()) {
            // 执行安装
            ApkInstaller.install(getApplicationContext(), apkFile);
        }
    }

    /**
     * For an optional update, UpdateChecker is told the flow has finished before the screen
     * closes. A forced update cannot be dismissed, so the app exits instead.
     */
    private void dismissUpdate() {
        if (forceUpdate) {
            exitApp();
        } else {
            UpdateChecker.getInstance().onFinish();
            finishSafely();
        }
    }

    private void exitApp() {
        // Pauses the download before exiting so it does not keep running after the app has left.
        DownloadManager.getInstance().pause(downloadUrl);
        ApkInstaller.exitApp(getApplicationContext());
        finishSafely(); // 关闭当前界面
    }

	@Override
    public void onProgress(DownloadInfo info) {
        // 进度限制在 0-100 之间
        float progress = info.getProgress();
        if (progress < 0 || info.getTotalSize() <= 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }

        progressText = String.valueOf(progress);
        progressBar.setProgress((int)progress);
        progressTv.setText(buildProgressText(
                getStringFormatted("belbevo_downloading", progressText), progressText));
	}

    @Override
    public void onComplete(DownloadInfo info) {
        progressText = "100.0";
        progressBar.setProgress(100);
        // 弹出安装界面
        progressTv.setText(buildProgressText(getStringFormatted("belbevo_downloading", progressText),
                progressText));
        // Set before setState so the prompt's right button reads install instead of update, which
        // lets the user install again if the installer is dismissed.
        downloadComplete = true;
        state = STATE_PROMPT;
        setState(STATE_PROMPT);
        // The file path is rebuilt from the download's directory and file name so later installs,
        // and saved state, point at the actual file.
        filePath = info.getDirectory() + File.separator + info.getFileName();
        File apkFile = new File(filePath);
        installApk(apkFile);
    }

	/**
	 * Applies the same clamping as onProgress, but shows the paused message.
	 */
	@Override
	public void onPaused(DownloadInfo info, String errMsg) {
        // 进度限制在 0-100 之间
        float progress = info.getProgress();
        if (progress < 0 || info.getTotalSize() <= 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }

        progressText = String.valueOf(progress);
        progressBar.setProgress((int)progress);
        progressTv.setText(buildProgressText(getStringFormatted("belbevo_download_pause",
                progressText), progressText));
    }

    private Spannable buildProgressText(String finalText, String origin) {
        // Highlights the percentage substring origin inside finalText in the main colour.
        return StringUtils.highlight(finalText, origin,
                getColor("belbevo_color_main"));
    }

	@Override
	public void onInterrupted(DownloadInfo info, String errMsg) {
        // Shows the interrupt tip with a retry button; a retry goes back through requestDownload.
        setState(STATE_INTERRUPTED);
    }

    private Spannable buildInstallFailTip() {
        String tip = getString("belbevo_install_fail_tip");
        Spannable spannable = new SpannableString(tip);
        // An anonymous UnderlineSpan over the whole tip draws it underlined, anti-aliased and
        // orange.
        spannable.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setAntiAlias(true); // 抗锯齿
                ds.setColor(getColor("belbevo_orange_ff6600"));
            }
        }, 0, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

}
