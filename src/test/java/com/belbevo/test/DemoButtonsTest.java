/*
 * Each case puts a RecordingChannel into the SDK singleton before the app starts, then presses
 * demo buttons or calls BelbeVo directly. It then checks what the channel recorded, what the
 * backend saw, and which dialogs or activities appeared. RecordingChannel logs each call and then
 * forwards it to the shipped Channel, so the shipped behaviour still runs; its bubble and moreInfo
 * flags turn on the float bubble with the user center, and the extra-info request. The exit case
 * installs a refusing SecurityManager around a single click and always restores the previous one.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.belbevo.miaoyou.demo.MainActivity;
import com.belbevo.miaoyou.demo.R;
import com.belbevo.sdk.BelbeVo;
import com.belbevo.sdk.channel.Channel;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.SdkFacade;
import com.belbevo.sdk.floatbubble.FloatManager;
import com.belbevo.sdk.open.BonusConfig;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.CollectInfo;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.open.SimpleCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The demo's other buttons and the public calls behind them: user center, exit, UUID/OAID and the getters,
 * red packet, releaseSDK, the lifecycle hooks with the float bubble, commonApi1-6. The Xiaomi channel runs
 * as shipped, only recording what the SDK hands it (its own hooks do nothing visible).
 */
@RunWith(RobolectricTestRunner.class)
public class DemoButtonsTest extends AppTestBase {
    /**
     * A new one for each test. Tests clear its calls list when only the calls after some point
     * matter.
     */
    private RecordingChannel channel;

    @Before
    public void installChannel() {
        // Replaced before any test starts the app, so every channel call the SDK makes during the
        // case is recorded.
        channel = RecordingChannel.install();
    }

    @Test
    public void userCenterOpensNothing() throws Exception {
        MainActivity main = StartDemo.startApp();
        // Counting the launched activities before the press lets the check below show that the
        // press started none.
        int started = launched.size();
        // With the bubble flag off, the shipped channel answers no here, so the button must open
        // nothing.
        assertFalse(BelbeVo.getInstance().isUserCenterAvailable(main));
        main.findViewById(R.id.demo_user_center_btn).performClick();
        pump();
        assertEquals(started, launched.size());
        assertTrue(external.isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void exitReachesTheDemosExitGame() {
        MainActivity main = StartDemo.startApp();
        // The demo's exitGame ends in System.exit: refuse it, so the test sees what ran before it.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        Throwable stopped = null;
        try {
            main.findViewById(R.id.demo_exit_btn).performClick();
            // The condition is never true, so the wait can end only by failing; the check below
            // accepts only a failure caused by the refused exit.
            waitUntil("System.exit", () -> false);
        } catch (AssertionError e) {
            // The SecurityException thrown by NoExit.checkExit is expected as the cause of the
            // AssertionError the wait ends in.
            stopped = e.getCause();
        } finally {
            // Restored in finally so that the refusing manager never outlives this click, whether
            // or not the exit came.
            System.setSecurityManager(old);
        }
        assertEquals("System.exit(0)", stopped == null ? null : stopped.getMessage());
        // Before trying to exit, the demo finished its activity and started the home screen; both
        // are checked here.
        assertTrue(main.isFinishing());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void gettersAndIdDialogs() {
        Context app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID is set before start, so getAndroidId must return it unchanged.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6a7b8");
        MainActivity main = StartDemo.startApp();
        BelbeVo sdk = BelbeVo.getInstance();
        assertEquals(1005, sdk.getTpUid());
        assertEquals(APP, sdk.getAppId());
        assertEquals("10007", sdk.getPacketId());
        assertEquals("a1b2c3d4e5f6a7b8", sdk.getAndroidId());
        assertEquals(120, sdk.getSdkVersionCode());
        assertEquals("1.2.0", sdk.getSdkVersionName());
        assertEquals("202101212011", sdk.getSdkSubVersion());

        // The UUID stored at init, kept by every later read.
        String uuid = ConfigManager.getInstance().getGlobalData(app).getUuid();
        assertEquals(32, uuid.length());
        assertEquals(uuid, sdk.getSdkUUID());
        // dialogMessage checks the title, returns the message and closes the dialog, so each press
        // is read on its own.
        main.findViewById(R.id.demo_uuId_Btn).performClick();
        assertEquals(uuid, dialogMessage("UUID"));

        // The OAID that the device's provider gave at init: the same on each press, sent with activation as "aid".
        main.findViewById(R.id.demo_oaId_Btn).performClick();
        String oaid = dialogMessage("OAID");
        assertFalse(oaid.isEmpty());
        main.findViewById(R.id.demo_oaId_Btn).performClick();
        assertEquals(oaid, dialogMessage("OAID"));
        // The activation request's "aid" query value must equal the OAID shown.
        assertEquals(oaid, backend.getLastQuery("activation").get("aid"));
    }

    @Test
    public void redPacketOnlyAfterLogin() throws Exception {
        MainActivity main = StartDemo.startApp();
        // Before login, the button hands nothing to the channel.
        main.findViewById(R.id.demo_red_packet_btn).performClick();
        pump();
        assertNull(channel.bonus);

        login(main);
        typeRole(main);
        main.findViewById(R.id.demo_red_packet_btn).performClick();
        // Read right after the click with no pump, so the config must reach the channel within the
        // click itself.
        BonusConfig config = channel.bonus;
        assertEquals(ConfigManager.getInstance().getUserData(main).getOpenId(), config.getOpenId());
        assertEquals(Arrays.asList("s9", "Server Nine", "r42", "Hero"), Arrays.asList(config.getServerId(),
                config.getServerName(), config.getRoleId(), config.getRoleName()));
        // The channel's answer: Xiaomi has no bonus points.
        assertFalse(BelbeVo.getInstance().isBonusPointsEnabled(main));
    }

    @Test
    public void releaseSdk() throws Exception {
        MainActivity main = StartDemo.startApp();
        login(main);
        // Cleared after login, so only what releaseSDK causes is compared.
        channel.calls.clear();
        BelbeVo.getInstance().releaseSDK(main);
        pump();
        assertEquals(Arrays.asList("releaseSDK"), channel.calls);
        // BELBEVO_CLEAR_WHEN_EXIT (default on): init and session are dropped.
        assertFalse(SdkFacade.getInstance().isInitialized());
        assertFalse(SdkFacade.getInstance().isLoggedIn());
        // Before (a new) init a release does nothing.
        BelbeVo.getInstance().releaseSDK(main);
        pump();
        // The count stays at 1: the second release never reached the channel.
        assertEquals(1, channel.calls.size());
        main.findViewById(R.id.demo_login_btn).performClick();
        // After the release, login is refused with the not-initialized toast, which shows that
        // init really was dropped.
        waitForToast("SDK尚未初始化");
    }

    @Test
    public void lifecycleHooksAndBubble() throws Exception {
        // With showFloatMenu on at the backend, only the channel decides. The first pause and
        // resume show no bubble because the bubble flag is still off.
        backend.setAppSetting(APP, "showFloatMenu", 1);
        MainActivity main = StartDemo.startApp();
        login(main);
        Instrumentation inst = instrumentation(main);
        // Xiaomi's answer: no bubble.
        inst.callActivityOnPause(main);
        inst.callActivityOnResume(main);
        pump();
        assertNull(bubble());

        // Calls are cleared here, so the expected list below starts with this pause.
        channel.bubble = true;
        channel.calls.clear();
        inst.callActivityOnPause(main);
        inst.callActivityOnResume(main);
        waitUntil("bubble shown", () -> isShown(bubble()));
        inst.callActivityOnPause(main);
        pump();
        // Pausing hides the bubble. The later resume after stop, restart and start shows it again.
        assertFalse(isShown(bubble()));
        inst.callActivityOnStop(main);
        inst.callActivityOnRestart(main);
        inst.callActivityOnStart(main);
        inst.callActivityOnResume(main);
        waitUntil("bubble shown again", () -> isShown(bubble()));

        // The remaining hooks are called directly, and each is forwarded to the channel in this
        // order.
        main.onWindowFocusChanged(true);
        inst.callActivityOnNewIntent(main, new Intent());
        // onActivityResult is protected, so it is called reflectively; request code 7 appears in
        // the recorded name.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "onActivityResult", ClassParameter.from(int.class, 7),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
        main.onRequestPermissionsResult(8, new String[0], new int[0]);
        inst.callActivityOnSaveInstanceState(main, new Bundle());
        // Destroy removes the float view: FloatManager's floatView is null afterwards.
        inst.callActivityOnDestroy(main);
        pump();
        assertEquals(Arrays.asList("onPause", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume",
                "onWindowFocusChanged", "onNewIntent", "onActivityResult 7", "onRequestPermissionsResult 8",
                "onSaveInstanceState", "onDestroy"), channel.calls);
        assertNull(ReflectionHelpers.getField(FloatManager.getInstance(), "floatView"));
    }

    @Test
    public void bubbleNeedsShowFloatMenu() throws Exception {
        // With showFloatMenu at 0, the bubble stays off even though the channel allows it.
        backend.setAppSetting(APP, "showFloatMenu", 0);
        channel.bubble = true;
        MainActivity main = StartDemo.startApp();
        login(main);
        Instrumentation inst = instrumentation(main);
        inst.callActivityOnPause(main);
        inst.callActivityOnResume(main);
        pump();
        assertNull(bubble());
    }

    @Test
    public void commonApis() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BelbeVo sdk = BelbeVo.getInstance();
        final List<Object> answers = new ArrayList<>();
        // No app is started in this case; each commonApi call must still reach the channel with
        // its arguments.
        sdk.commonApi1(ctx, "a", 1);
        sdk.commonApi2(ctx, "b");
        // commonApi3 and 4 return the channel's answer, which is null from the shipped channel.
        assertNull(sdk.commonApi3(ctx, "c"));
        assertNull(sdk.commonApi4(ctx));
        sdk.commonApi5(ctx, new SimpleCallback<String>() {
            @Override
            public void callback(String result) {
                answers.add(result);
            }
        }, "e");
        sdk.commonApi6(ctx, new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                answers.add(data);
            }

            @Override
            public void onError(ExError error) {
                answers.add(error);
            }
        }, "f", 6);
        // pump runs any queued looper work, so a callback answered later would already be in
        // answers before the check.
        pump();
        assertEquals(Arrays.asList("commonApi1 [a, 1]", "commonApi2 [b]", "commonApi3 [c]", "commonApi4 []",
                "commonApi5 [e]", "commonApi6 [f, 6]"), channel.calls);
        // Xiaomi answers none of them.
        assertTrue(answers.isEmpty());
    }

    /** What the system drives the activity's lifecycle through. */
    private static Instrumentation instrumentation(Activity activity) {
        // Reads Activity's private mInstrumentation, so the test can drive lifecycle methods one
        // at a time.
        return ReflectionHelpers.getField(activity, "mInstrumentation");
    }

    /** The shown dialog's message, after checking its title; then closes it with its button. */
    private static String dialogMessage(String title) {
        // Takes the latest alert dialog, so it must be called right after the press that opened
        // it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        // Closing it through the positive button dismisses this dialog before the next press opens
        // another.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    /** The bubble's view in the activity window, or null while there is no bubble. */
    private static View bubble() {
        Object floatView = ReflectionHelpers.getField(FloatManager.getInstance(), "floatView");
        // The bubble's view is the container field of FloatManager's floatView; a null floatView
        // means no bubble was created.
        return floatView == null ? null : (View) ReflectionHelpers.getField(floatView, "container");
    }

    /** Refuses System.exit and allows everything else. */
    private static final class NoExit extends SecurityManager {
        /**
         * Both checkPermission overloads do nothing, so while NoExit is installed only exit is
         * refused; the inherited checks would otherwise apply to everything else.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // The message carries the status, which the test compares against "System.exit(0)".
            throw new SecurityException("System.exit(" + status + ")");
        }
    }

    /**
     * The shipped Xiaomi channel, recording what the SDK hands it. bubble: the channel allows the float bubble;
     * moreInfo: it asks for more game info.
     */
    static class RecordingChannel extends Channel {
        /**
         * Hook and API names in the order the SDK called them, with a request code or the
         * formatted arguments appended where a test checks them.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The test writes these flags and the SDK's calls read them; volatile makes a change made
         * before a call visible on whatever thread makes the call.
         */
        volatile boolean bubble;
        volatile boolean moreInfo;
        /**
         * The last CollectInfo and BonusConfig handed over, null until then; tests poll collected
         * and read bonus.
         */
        volatile CollectInfo collected;
        volatile BonusConfig bonus;

        /** Puts a new one in place of the SDK's channel. */
        static RecordingChannel install() {
            RecordingChannel channel = new RecordingChannel();
            // Sets the private channel field on the SdkFacade singleton, so the replacement stays
            // in place until something sets the field again, as CollectDataTest's @Before does.
            ReflectionHelpers.setField(SdkFacade.getInstance(), "channel", channel);
            return channel;
        }

        @Override
        public boolean enableSdkBubble(Context context) {
            // Returns true when the flag is set and otherwise the shipped answer, so with every
            // flag off it behaves like the shipped channel.
            return bubble || super.enableSdkBubble(context);
        }

        @Override
        public boolean isUserCenterAvailable(Context context) {
            // The user center follows the same bubble flag as the float bubble.
            return bubble || super.isUserCenterAvailable(context);
        }

        @Override
        public boolean needMoreGameInfo(Context context) {
            return moreInfo || super.needMoreGameInfo(context);
        }

        @Override
        public void collectData(Activity activity, CollectInfo collectInfo) {
            // Recorded before forwarding, so a test waiting on collected sees the info as soon as
            // the SDK hands it over.
            collected = collectInfo;
            super.collectData(activity, collectInfo);
        }

        @Override
        public void showBonusPoints(Activity activity, BonusConfig bonusConfig) {
            bonus = bonusConfig;
            super.showBonusPoints(activity, bonusConfig);
        }

        @Override
        public void releaseSDK(Activity activity) {
            // Each lifecycle and release override logs its name and then forwards, so the shipped
            // hooks still run in the same order.
            calls.add("releaseSDK");
            super.releaseSDK(activity);
        }

        @Override
        public void onStart(Activity activity) {
            calls.add("onStart");
            super.onStart(activity);
        }

        @Override
        public void onRestart(Activity activity) {
            calls.add("onRestart");
            super.onRestart(activity);
        }

        @Override
        public void onResume(Activity activity) {
            calls.add("onResume");
            super.onResume(activity);
        }

        @Override
        public void onPause(Activity activity) {
            calls.add("onPause");
            super.onPause(activity);
        }

        @Override
        public void onStop(Activity activity) {
            calls.add("onStop");
            super.onStop(activity);
        }

        @Override
        public void onDestroy(Activity activity) {
            calls.add("onDestroy");
            super.onDestroy(activity);
        }

        @Override
        public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
            calls.add("onWindowFocusChanged");
            super.onWindowFocusChanged(activity, hasFocus);
        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
            calls.add("onNewIntent");
            super.onNewIntent(activity, intent);
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            calls.add("onActivityResult " + requestCode);
            super.onActivityResult(activity, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                               int[] grantResults) {
            calls.add("onRequestPermissionsResult " + requestCode);
            super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }

        @Override
        public void onSaveInstanceState(Activity activity, Bundle outState) {
            calls.add("onSaveInstanceState");
            super.onSaveInstanceState(activity, outState);
        }

        @Override
        public void commonApi1(Context context, Object... objects) {
            // Arguments are formatted with Arrays.toString: commonApi1(ctx, "a", 1) records
            // "commonApi1 [a, 1]", and no arguments give "[]".
            calls.add("commonApi1 " + Arrays.toString(objects));
            super.commonApi1(context, objects);
        }

        @Override
        public void commonApi2(Context context, Object... objects) {
            calls.add("commonApi2 " + Arrays.toString(objects));
            super.commonApi2(context, objects);
        }

        @Override
        public Object commonApi3(Context context, Object... objects) {
            calls.add("commonApi3 " + Arrays.toString(objects));
            // The shipped channel's return value is passed back unchanged.
            return super.commonApi3(context, objects);
        }

        @Override
        public Object commonApi4(Context context, Object... objects) {
            calls.add("commonApi4 " + Arrays.toString(objects));
            return super.commonApi4(context, objects);
        }

        @Override
        public <T> void commonApi5(Context context, SimpleCallback<T> callback, Object... objects) {
            calls.add("commonApi5 " + Arrays.toString(objects));
            super.commonApi5(context, callback, objects);
        }

        @Override
        public <T> void commonApi6(Context context, Callback<T> callback, Object... objects) {
            calls.add("commonApi6 " + Arrays.toString(objects));
            super.commonApi6(context, callback, objects);
        }
    }
}
