/*
 * Checks that a notice with type 2, set in the backend's app settings, stays hidden during init
 * and opens after the demo's login button is clicked. The login's success toast only appears once
 * that notice is closed.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.belbevo.miaoyou.demo.MainActivity;
import com.belbevo.miaoyou.demo.R;
import com.belbevo.sdk.activity.NoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login notice: not at init, but after login; closing it lets the login succeed. */
@RunWith(RobolectricTestRunner.class)
public class LoginNoticeTest extends AppTestBase {

    @Test
    public void loginNotice() {
        backend.setAppSetting(APP, "noticeType", 2);
        MainActivity main = StartDemo.startApp();
        // launched records every activity started in the test, so a count of zero proves that init
        // did not open the notice.
        assertEquals(0, launched.stream().filter(a -> a instanceof NoticeActivity).count());
        main.findViewById(R.id.demo_login_btn).performClick();
        NoticeActivity notice = nextActivity(NoticeActivity.class);
        assertEquals(backend.getBaseUrl() + "files/notice.html",
                shadowOf((WebView) find(notice, "belbevo_web_view")).getLastLoadedUrl());
        // Login success is held while the notice is open, so its toast must not be there until the
        // close button is clicked.
        assertFalse(toastsText().contains("登入成功"));
        find(notice, "belbevo_title_bar_right_iv").performClick();
        waitForToast("登入成功");
    }
}
