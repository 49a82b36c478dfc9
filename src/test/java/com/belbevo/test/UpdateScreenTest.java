package com.belbevo.test;

import static com.belbevo.test.UpdateTest.confirmMobileDownload;
import static com.belbevo.test.UpdateTest.tap;
import static com.belbevo.test.UpdateTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belbevo.sdk.activity.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update check at init with BELBEVO_ENABLE_UPDATE_DIALOG off: the update screen, for a forced update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateScreenTest extends AppTestBase {

    @Test
    public void forcedUpdateRetriesAFailedDownload() {
        setMetaData("BELBEVO_ENABLE_UPDATE_DIALOG", false);
        backend.setAppSetting("YOUR_APP_ID_PORT", "upgradeFlag", 1);
        UpdateTest.openMain();
        UpdateActivity screen = nextActivity(UpdateActivity.class);
        assertEquals("292.97KB", text(screen, "belbevo_download_size_tv"));
        assertEquals("退出游戏", text(screen, "belbevo_left_btn"));

        backend.setFileError(503);
        tap(screen, "belbevo_right_btn");
        confirmMobileDownload();
        waitUntil("interrupted", () -> text(screen, "belbevo_progress_tv").equals("下载中断，请检查网络后重试"));
        assertEquals("重试", text(screen, "belbevo_right_btn"));

        backend.setFileError(0);
        tap(screen, "belbevo_right_btn");
        confirmMobileDownload();
        waitUntil("install", () -> !external.isEmpty());
        Intent install = external.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        // A forced update has no way into the game: only exit (System.exit, so not clicked here).
        assertEquals("立即安装", text(screen, "belbevo_right_btn"));
        assertEquals("退出游戏", text(screen, "belbevo_left_btn"));
    }

    /** Sets a manifest meta-data value, as SdkConfigs reads it at its first load. */
    static void setMetaData(String name, boolean value) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean(name, value);
    }
}
