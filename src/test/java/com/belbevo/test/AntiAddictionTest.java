/*
 * Drives the anti-addiction flow end to end through the demo app with the test backend's settings.
 * A single test keeps everything in order: heartbeat pacing, the limited screen, verify and retry,
 * the pay refusal for a guest, and finally the exit countdown for a real-name user. Each step
 * changes a backend setting, then waits for the next AntiAddictionActivity through nextActivity,
 * which never returns the same instance twice. The Thread.sleep(600) calls before clicks keep taps
 * outside the SDK's 500 ms double-click guard.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belbevo.miaoyou.demo.MainActivity;
import com.belbevo.miaoyou.demo.R;
import com.belbevo.sdk.activity.AntiAddictionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Anti-addiction turned on in the backend stand-in's settings: the heartbeat after login paced by init's interval,
 * the limited screen with its message, its verify / retry buttons and the exit countdown.
 * One sequential flow: the SDK keeps its state in singletons; the countdown (which ends the process) comes last.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest extends AppTestBase {
    /**
     * Backend path whose call count measures how many heartbeats were sent.
     */
    private static final String HEARTBEAT = "user/heartbeat/anti";

    @Test
    public void heartbeatLimitedScreenAndButtons() throws Exception {
        // Settings are written before the app starts, so the first init and login already carry
        // them.
        backend.setAppSetting(APP, "enableAntiAddiction", 1);
        backend.setAppSetting(APP, "antiAddictionHt", 1);
        backend.setAppSetting(APP, "heartbeatType", 2);
        backend.setAppSetting(APP, "isRealName", 0);
        MainActivity main = StartDemo.startApp();
        // Kept as a field so its visibility can later tell logged-out from logged-in.
        final TextView login = main.findViewById(R.id.demo_login_btn);
        login(main);

        // Pending auth (type 2): the heartbeat keeps running, one request per second of the interval init gave.
        waitUntil("heartbeat loop", () -> backend.getCallCount(HEARTBEAT) >= 2);
        // Baseline count, so only the heartbeats inside the following window are counted.
        int before = backend.getCallCount(HEARTBEAT);
        long end = System.currentTimeMillis() + 3000;
        // waitUntil rather than a plain sleep, so the main looper keeps being pumped while the 3 s
        // of real time pass.
        waitUntil("3 s of heartbeat", () -> System.currentTimeMillis() > end);
        int sent = backend.getCallCount(HEARTBEAT) - before;
        // With a 1 s interval about 3 are expected; the 1 to 4 range allows for scheduling jitter
        // at both ends of the window.
        assertTrue("heartbeats in 3 s: " + sent, sent >= 1 && sent <= 4);

        // Limited (type 3) for a guest: the screen shows the message and offers verification, no countdown.
        backend.setAppSetting(APP, "heartbeatContent", "Play time is up.");
        // Takes effect on the next heartbeat answer, which opens the limited screen.
        backend.setAppSetting(APP, "heartbeatType", 3);
        AntiAddictionActivity limited = nextActivity(AntiAddictionActivity.class);
        assertEquals("Play time is up.", text(limited, "belbevo_content_tv"));
        assertEquals(limited.getString(R.string.belbevo_do_verify), text(limited, "belbevo_submit_btn"));
        assertFalse(isShown(find(limited, "belbevo_retry_btn")));
        assertFalse(isShown(find(limited, "belbevo_close_btn")));

        // Verify: the channel's ID auth answers, the screen closes and the server is asked again (still limited).
        int asked = backend.getCallCount(HEARTBEAT);
        find(limited, "belbevo_submit_btn").performClick();
        // handedOut guarantees this is a new instance, not limited again.
        AntiAddictionActivity again = nextActivity(AntiAddictionActivity.class);
        assertTrue(limited.isFinishing());
        assertTrue(backend.getCallCount(HEARTBEAT) > asked);

        // A failed check opens the screen with retry; retry asks again, and a free answer (type 1) closes it.
        backend.setAppSetting(APP, "heartbeatType", 9);
        // Waits past the 500 ms click guard after the previous tap.
        Thread.sleep(600);
        find(again, "belbevo_submit_btn").performClick();
        AntiAddictionActivity failed = nextActivity(AntiAddictionActivity.class);
        // The failure message is the first assertion argument, so a mismatch prints the actual
        // text.
        assertTrue(text(failed, "belbevo_content_tv"), text(failed, "belbevo_content_tv").startsWith("防沉迷校验失败"));
        assertTrue(isShown(find(failed, "belbevo_retry_btn")));
        assertEquals(failed.getString(R.string.belbevo_exit_game), text(failed, "belbevo_submit_btn"));
        // Set before the retry, so the re-check it triggers is answered with the free type.
        backend.setAppSetting(APP, "heartbeatType", 1);
        asked = backend.getCallCount(HEARTBEAT);
        Thread.sleep(600);
        find(failed, "belbevo_retry_btn").performClick();
        // Copied into a final local because asked is reassigned and the lambda needs an
        // effectively final value.
        final int askedBeforeRetry = asked;
        waitUntil("re-check after retry", () -> backend.getCallCount(HEARTBEAT) > askedBeforeRetry);
        assertTrue(failed.isFinishing());

        // A guest's order is refused until real-name: the pay button opens the closable screen; close cancels.
        pay(main, "6");
        // For a guest the pay button leads to this screen instead of an order.
        AntiAddictionActivity auth = nextActivity(AntiAddictionActivity.class);
        assertEquals("Real-name verification is needed to pay.", text(auth, "belbevo_content_tv"));
        Thread.sleep(600);
        find(auth, "belbevo_close_btn").performClick();
        waitForToast("Demo:取消支付！");

        // A real-name user's order goes through to the channel pay; then limited: no verification, the exit
        // button counts down (stopped before the exit).
        backend.setAppSetting(APP, "isRealName", 1);
        // Switching account logs out, so the next login runs with isRealName 1.
        main.findViewById(R.id.demo_switch_account_btn).performClick();
        waitUntil("login button", () -> isShown(login));
        login.performClick();
        waitUntil("second login", () -> !isShown(login));
        // Shows that the real-name user's order reaches the channel's pay.
        unpaidOrder(main);
        backend.setAppSetting(APP, "heartbeatType", 3);
        AntiAddictionActivity exit = nextActivity(AntiAddictionActivity.class);
        assertEquals("Play time is up.", text(exit, "belbevo_content_tv"));
        // The test ends as soon as the label shows 9, before the countdown can end the process.
        waitUntil("countdown", () -> text(exit, "belbevo_submit_btn").equals("退出游戏（9）"));
    }
}
