/*
 * Runs an optional update (upgradeFlag 2) through UpdateDialog: download, pause, resume, install,
 * enter the game, and a second start that finds the whole file. A second test makes the size probe
 * fail. State carries across the steps: the partial apk on external storage and the install
 * intents gathered in external.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;

import com.belbevo.sdk.ui.view.UpdateDialog;
import com.belbevo.stub.backend.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The update check at init with the update dialog (BELBEVO_ENABLE_UPDATE_DIALOG's default). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestBase {

    @Test
    public void optionalUpdateDownloadsInstallsAndLetsInitGoOn() throws Exception {
        backend.setAppSetting(APP, "upgradeFlag", 2);
        // Slow enough to pause midway.
        backend.setFileDelay(100);
        openMain();
        UpdateDialog update = dialog(UpdateDialog.class);
        // The probe gave the remote size.
        assertEquals("293.0KB", text(update, "belbevo_download_size_tv"));
        assertEquals("稍后更新", text(update, "belbevo_left_btn"));

        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "belbevo/download/update.apk");
        tap(update, "belbevo_right_btn");
        confirmMobileDownload();
        final ProgressBar bar = (ProgressBar) find(update, "belbevo_progress_bar");
        waitUntil("progress", () -> bar.getProgress() > 0);
        assertTrue(text(update, "belbevo_progress_tv").startsWith("正在下载："));
        // Tapped during a running download, the right button pauses it and then offers to
        // continue.
        tap(update, "belbevo_right_btn");
        assertEquals("继续下载", text(update, "belbevo_right_btn"));
        tap(update, "belbevo_left_btn");
        assertEquals("进入游戏", text(update, "belbevo_left_btn"));
        // Paused: the partial file no longer grows.
        long part = apk.length();
        // 500 ms spans five of the 100 ms block pauses, so a download still running would have
        // grown the file.
        Thread.sleep(500);
        assertEquals(part, apk.length());
        assertTrue(part < StubBackend.FILE_SIZE);

        // Continue resumes the file where it stopped.
        backend.setFileDelay(0);
        tap(update, "belbevo_right_btn");
        confirmMobileDownload();
        Intent install = waitForInstall();
        // The install uses a content URI from the app's FileProvider, whose authority is the
        // package name plus .belbevo.fileprovider.
        assertEquals("com.belbevo.miaoyou.demo.belbevo.fileprovider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(StubBackend.FILE_SIZE, apk.length());
        assertEquals("立即安装", text(update, "belbevo_right_btn"));

        tap(update, "belbevo_left_btn");
        waitForToast("初始化成功");
        assertFalse(update.isShowing());

        // The next start's probe finds the whole file: install at once, no download.
        openMain();
        UpdateDialog again = dialog(UpdateDialog.class);
        assertEquals("立即安装", text(again, "belbevo_right_btn"));
        tap(again, "belbevo_right_btn");
        // The first install intent stays in external, so a count of two means a second install.
        waitUntil("second install", () -> external.size() == 2);
        // Entering the game ends this init, so a later one can start.
        tap(again, "belbevo_left_btn");
        waitUntil("second init", () -> count(toastsText(), "初始化成功") == 2);
    }

    @Test
    public void refusedSizeProbeShowsUnknownSize() {
        backend.setAppSetting(APP, "upgradeFlag", 2);
        backend.setFileError(503);
        openMain();
        UpdateDialog update = dialog(UpdateDialog.class);
        // With the probe refused by the 503 the size shows as unknown; the error is cleared so
        // later file requests succeed.
        assertEquals("未知", text(update, "belbevo_download_size_tv"));
        backend.setFileError(0);
        tap(update, "belbevo_left_btn");
        waitForToast("初始化成功");
    }

    /**
     * Waits until the latest dialog is of the given type and showing, then returns it;
     * package-level so other tests here can use it.
     */
    static <T extends Dialog> T dialog(final Class<T> type) {
        waitUntil(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }
}
