/*
 * With the delay-splash meta-data on, opening the demo starts SplashActivity first. The
 * init-success toast comes only afterwards, and by then the splash is finishing.
 */
package com.belbevo.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbevo.sdk.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BELBEVO_SHOW_DELAY_SPLASH on: init shows the splash and goes on after it. */
@RunWith(RobolectricTestRunner.class)
public class DelaySplashTest extends AppTestBase {

    @Test
    public void initShowsTheSplashThenGoesOn() {
        setMetaData("BELBEVO_SHOW_DELAY_SPLASH", true);
        openMain();
        SplashActivity splash = nextActivity(SplashActivity.class);
        // Checked right after the splash has started, so init must not have reported success yet.
        assertFalse(toastsText().contains("初始化成功"));
        waitForToast("初始化成功");
        assertTrue(splash.isFinishing());
    }
}
