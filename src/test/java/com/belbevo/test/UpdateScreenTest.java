/*
 * Drives a forced update (upgradeFlag 1) through the full-screen UpdateActivity. A download
 * failing with 503 turns the right button into a retry, and a retried download survives the
 * activity being recreated. The stub backend's file hooks cause the failure and the slowness, and
 * each is reset before the next step.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.belbevo.sdk.activity.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update check at init with BELBEVO_ENABLE_UPDATE_DIALOG off: the update screen, for a forced update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateScreenTest extends AppTestBase {

    @Test
    public void forcedUpdateRetriesAFailedDownload() {
        setMetaData("BELBEVO_ENABLE_UPDATE_DIALOG", false);
        backend.setAppSetting(APP, "upgradeFlag", 1);
        openMain();
        UpdateActivity screen = nextActivity(UpdateActivity.class);
        // 300000 bytes / 1024 = 292.97, shown to one decimal as 293.0KB.
        assertEquals("293.0KB", text(screen, "belbevo_download_size_tv"));
        assertEquals("退出游戏", text(screen, "belbevo_left_btn"));

        backend.setFileError(503);
        tap(screen, "belbevo_right_btn");
        confirmMobileDownload();
        waitUntil("interrupted", () -> text(screen, "belbevo_progress_tv").equals("下载中断，请检查网络后重试"));
        assertEquals("重试", text(screen, "belbevo_right_btn"));

        backend.setFileError(0);
        // 300000 bytes make about 37 blocks of 8 KB; at 50 ms each the download lasts roughly 1.8
        // s, long enough to recreate the screen midway.
        backend.setFileDelay(50);
        tap(screen, "belbevo_right_btn");
        confirmMobileDownload();
        // Recreated mid-download (a configuration change), the screen asks again on mobile data and goes on.
        Dialog asked = ShadowDialog.getLatestDialog();
        UpdateActivity again = (UpdateActivity) controllers.get(screen).recreate().get();
        waitUntil("asked again", () -> ShadowDialog.getLatestDialog() != asked);
        confirmMobileDownload();
        waitForInstall();
        // A forced update has no way into the game: only exit (System.exit, so not clicked here).
        assertEquals("立即安装", text(again, "belbevo_right_btn"));
        assertEquals("退出游戏", text(again, "belbevo_left_btn"));
    }
}
