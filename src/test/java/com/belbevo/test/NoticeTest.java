/*
 * Runs one scenario across three starts of MainActivity, changing the backend's notice settings in
 * between, and checks when NoticeActivity opens and when init's success toast appears. The steps
 * depend on their order. The second start only goes straight on because the first one already
 * showed the notice that day, and the two counts are totals over all three starts.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.belbevo.sdk.activity.NoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The init notice: shown at init at the notice URL, at most noticeShowTimes a day; a forced one only exits. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends AppTestBase {

    @Test
    public void initNotice() throws Exception {
        backend.setAppSetting(APP, "noticeType", 1);
        backend.setAppSetting(APP, "noticeTitle", "Today");
        openMain();
        NoticeActivity notice = nextActivity(NoticeActivity.class);
        WebView web = (WebView) find(notice, "belbevo_web_view");
        assertEquals(backend.getBaseUrl() + "files/notice.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Today", text(notice, "belbevo_title_bar_center_tv"));
        // Init's success waits for the notice to close, so its toast must not be there yet.
        assertFalse(toastsText().contains("初始化成功"));
        find(notice, "belbevo_title_bar_right_iv").performClick();
        waitForToast("初始化成功");
        assertTrue(notice.isFinishing());

        // Once a day (noticeShowTimes 1): the next start goes straight on.
        openMain();
        // Two success toasts in total: the first start's and this one's, with no notice in
        // between.
        waitUntil("second init", () -> count(toastsText(), "初始化成功") == 2);
        // launched still holds only the first start's NoticeActivity.
        assertEquals(1, launched.stream().filter(a -> a instanceof NoticeActivity).count());

        // A forced notice shows every time, and its only button exits the game (System.exit: not clicked).
        backend.setAppSetting(APP, "noticeType", 3);
        openMain();
        NoticeActivity forced = nextActivity(NoticeActivity.class);
        assertEquals("退出", text(forced, "belbevo_title_bar_right_tv"));
        assertFalse(isShown(find(forced, "belbevo_title_bar_right_iv")));
        // Back must not close a forced notice; pump runs queued work first, so a close would show
        // as finishing, and init's success count stays at two.
        forced.onBackPressed();
        pump();
        assertFalse(forced.isFinishing());
        assertEquals(2, count(toastsText(), "初始化成功"));
    }
}
