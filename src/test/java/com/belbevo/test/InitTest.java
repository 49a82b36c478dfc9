/*
 * Drives SDK initialisation through the demo and through the public BelbeVo.init call.
 * backend.getLastCall tells activation, which a fresh install makes, from init, which a later
 * start makes. The failure test walks the reconnect dialog and then the error dialog, changing the
 * BELBEVO_SHOW_INIT_FAIL meta-data between the two. The SDK answers on its own schedule, so every
 * check polls with waitUntil instead of asserting at once.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.belbevo.miaoyou.demo.MainActivity;
import com.belbevo.miaoyou.demo.R;
import com.belbevo.miaoyou.demo.TestActivity;
import com.belbevo.miaoyou.demo.WelcomeActivity;
import com.belbevo.sdk.BelbeVo;
import com.belbevo.sdk.core.SdkConfigs;
import com.belbevo.sdk.open.InitConfig;
import com.belbevo.sdk.open.InitListener;
import com.belbevo.sdk.open.InitResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** SDK init: activation then init on a later launch, an app id the backend does not know, TestActivity. */
@RunWith(RobolectricTestRunner.class)
public class InitTest extends AppTestBase {

    @Test
    public void laterLaunchInitsInsteadOfActivating() {
        // startApp runs the demo's own first init on this install, so that call must be an
        // activation; the explicit init below then reuses the same activity and has to go to the
        // init endpoint instead.
        MainActivity main = StartDemo.startApp();
        assertEquals("POST /activation", backend.getLastCall());
        // The one-slot array lets the anonymous listener hand its result back to the test thread,
        // and waitUntil polls it until it is filled; onFail is left empty, so a failed init only
        // shows up as a waitUntil timeout.
        final InitResult[] result = new InitResult[1];
        BelbeVo.getInstance().init(main, new InitConfig("YOUR_APP_ID_PORT", "YOUR_SIGN_KEY_PORT", "10007"),
                new InitListener() {
                    @Override
                    public void onSuccess(InitResult initResult) {
                        result[0] = initResult;
                    }

                    @Override
                    public void onFail(String msg) {
                    }
                });
        waitUntil("second init", () -> result[0] != null);
        assertEquals("GET /init", backend.getLastCall());
        assertEquals("YOUR_APP_ID_PORT", result[0].getAppId());
    }

    @Test
    public void unknownAppShowsReconnectThenErrorDialog() {
        WelcomeActivity welcome = openWelcome();
        // Choosing custom parameters makes the demo send the typed app id, which the backend has
        // no record of, so init fails once MainActivity opens.
        welcome.findViewById(R.id.demo_params_custom_rb).performClick();
        ((EditText) welcome.findViewById(R.id.demo_appid_et)).setText("NO_SUCH_APP");
        welcome.findViewById(R.id.demo_enter_btn).performClick();
        nextActivity(MainActivity.class);
        // BELBEVO_SHOW_INIT_FAIL unset: exit or reconnect
        Dialog reconnect = nextDialog(null);
        assertEquals("退出游戏", text(reconnect, "belbevo_left_btn"));
        assertEquals("重新连接", text(reconnect, "belbevo_right_btn"));
        // BELBEVO_SHOW_INIT_FAIL=false (read afresh): the reconnect's failure shows the error dialog, whose button
        // reports to the game
        setMetaData("BELBEVO_SHOW_INIT_FAIL", false);
        // Clearing the cached SdkConfigs instance makes the SDK read the meta-data just changed
        // when the reconnect runs; with the old instance kept, the reconnect would go on seeing
        // the setting as unset.
        ReflectionHelpers.setStaticField(SdkConfigs.class, "instance", null);
        reconnect.findViewById(R.id.belbevo_right_btn).performClick();
        Dialog error = nextDialog(reconnect);
        // The error dialog's text carries the backend's failure message, and its right button
        // passes the failure on to the game, which the demo shows as the toast awaited next.
        assertTrue(text(error, "belbevo_content_tv").contains("unknown app"));
        error.findViewById(R.id.belbevo_right_btn).performClick();
        waitForToast("初始化失败");
    }

    @Test
    public void testActivityInits() {
        Robolectric.buildActivity(TestActivity.class).setup();
        // TestActivity logs under tag TAG once its init answers, so the first entry is that
        // result; a fresh install means the backend saw an activation.
        waitUntil("TestActivity's init", () -> !ShadowLog.getLogsForTag("TAG").isEmpty());
        assertEquals("初始化成功", ShadowLog.getLogsForTag("TAG").get(0).msg);
        assertEquals("POST /activation", backend.getLastCall());
    }

    private static Dialog nextDialog(final Dialog previous) {
        // Waits for a dialog that is both showing and different from previous. Passing the dialog
        // just clicked skips it even while it is still the latest one, and passing null accepts
        // any showing dialog.
        waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
