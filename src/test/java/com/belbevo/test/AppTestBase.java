/*
 * Shared JUnit base for the Robolectric tests. One StubBackend runs per test class, and its
 * address reaches the SDK through the belbevo.baseUrl system property. Before each test,
 * permissions are granted, the file provider is rebuilt and the activity bookkeeping is cleared.
 * pump turns activity-start intents into real activities and advances the main looper. waitUntil
 * repeats pump against a real-time deadline, and the waiting, finding and tapping helpers for
 * toasts, dialogs, fragments and views are all built on it.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevo.miaoyou.demo.MainActivity;
import com.belbevo.miaoyou.demo.R;
import com.belbevo.miaoyou.demo.WelcomeActivity;
import com.belbevo.sdk.activity.SplashActivity;
import com.belbevo.sdk.provider.BelbeVoFileProvider;
import com.belbevo.stub.backend.StubBackend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shared set-up for the tests: the backend stand-in on 127.0.0.1, the setting that points the SDK at it,
 * and waiting for work that comes back through the main looper.
 */
public abstract class AppTestBase {
    /** The demo's default app id. */
    protected static final String APP = "YOUR_APP_ID_PORT";
    /**
     * Static, so every test in a class shares one backend and its settings until stopBackend.
     */
    protected static StubBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // -Dbelbevo.log=true shows the app's log
        if (Boolean.getBoolean("belbevo.log")) {
            // Off by default; the property must be set on the JVM running the tests.
            ShadowLog.stream = System.out;
        }
        backend = new StubBackend();
        // The address returned by start becomes the property the SDK reads for its server.
        System.setProperty("belbevo.baseUrl", backend.start(0));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        // Cleared so a later test class does not reach a stopped server.
        System.clearProperty("belbevo.baseUrl");
    }

    /** Activities the app started, launched as the system would; intents for other apps are kept aside. */
    protected static final List<Activity> launched = new ArrayList<>();
    /**
     * Intents whose target is outside this package, or that resolve to nothing, such as the
     * installer's view intent read by waitForInstall.
     */
    protected static final List<Intent> external = new ArrayList<>();
    /** The controller of each launched activity, to recreate it as a configuration change does. */
    protected static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /**
     * Activities already returned by nextActivity, so each launched activity is returned at most
     * once.
     */
    private static final List<Activity> handedOut = new ArrayList<>();

    @Before
    public void clearLaunched() throws Exception {
        // The app targets SDK 19: the system grants its manifest permissions at install.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so permission prompts never block a flow.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The system creates the manifest's provider at process start; it initialises AppHelper. Its roots are
        // this test's folders: the paths a new process has not yet resolved.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Built after the FileProvider cache is reset, so its roots are resolved afresh for this
        // test.
        Robolectric.buildContentProvider(BelbeVoFileProvider.class).create();
        // Emptied so a previous test's activities cannot satisfy nextActivity.
        launched.clear();
        external.clear();
        controllers.clear();
        handedOut.clear();
    }

    /** Launches what the app started, then runs the main looper and its clock a step. */
    @SuppressWarnings("unchecked")
    public static void pump() throws Exception {
        // Drains every queued start, including ones queued by activities created in this same
        // loop.
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An implicit intent (the splash's welcome action) is resolved as the system would.
            if (intent.getComponent() == null) {
                // resolveActivity returns null if nothing matches, which the next check routes to
                // external.
                intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
            }
            if (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                external.add(intent);
                continue;
            }
            // The resolved class name is loaded directly and must be an Activity subclass.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, post-create, resume and visible, the way a system launch
            // would.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            launched.add(controller.get());
        }
        // Each pump moves the looper's clock forward 100 ms, so a task posted with a 1 s delay
        // runs after ten pumps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the app until the condition holds; fails after 20 s of real time. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        // The deadline is measured in wall-clock time, while each round also adds 100 ms of looper
        // time, so looper time runs well ahead of real time.
        long end = System.currentTimeMillis() + 20000;
        try {
            // Boolean.TRUE.equals treats a null result as false.
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what + "; toasts: " + toastsText());
                }
                pump();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Rethrown as is, so the timeout message with the toasts is not wrapped.
            throw e;
        } catch (Exception e) {
            // Any other exception from the condition or from pump fails the test as an
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity of the type that the app starts. */
    public static <T extends Activity> T nextActivity(final Class<T> type) {
        // A one-element array, because the anonymous class cannot assign a local variable.
        final Object[] found = new Object[1];
        waitUntil("start of " + type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches in launch order, so the earliest unreturned instance of the type wins.
                for (Activity activity : launched) {
                    if (type.isInstance(activity) && !handedOut.contains(activity)) {
                        handedOut.add(activity);
                        found[0] = activity;
                        return true;
                    }
                }
                return false;
            }
        });
        return type.cast(found[0]);
    }

    /** Waits until a toast containing the text has been shown. */
    public static void waitForToast(final String text) {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches against every toast shown so far in the test, not only new ones, so an
                // earlier toast with the same text satisfies it at once.
                return toastsText().contains(text);
            }
        });
    }

    public static String toastsText() {
        StringBuilder sb = new StringBuilder();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The shadow's private text field is read by reflection; each toast ends with a
            // newline.
            sb.append((String) ReflectionHelpers.getField(shadowOf(toast), "text")).append('\n');
        }
        return sb.toString();
    }

    public static boolean isShown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** How often the part occurs in the text. */
    public static int count(String all, String part) {
        // Pattern.quote makes the part literal, and limit -1 keeps trailing empty pieces. Example:
        // count("a,b,", ",") splits into "a", "b" and "", which is 3 pieces, so the result is 2.
        return all.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** Sets a manifest meta-data value, as SdkConfigs reads it at its first load. */
    public static void setMetaData(String name, boolean value) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes into the package manager's live package info; metaData must already be non-null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean(name, value);
    }

    /** The launcher (SplashActivity) and the demo's welcome screen it opens. */
    public static WelcomeActivity openWelcome() {
        // Started as the launcher intent directly; the welcome screen it opens is picked up by
        // pump.
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return nextActivity(WelcomeActivity.class);
    }

    /** Launcher, welcome screen and Enter, as StartDemo.startApp() does, without waiting for init. */
    public static MainActivity openMain() {
        // Enter is clicked without waiting for init, unlike StartDemo.startApp.
        openWelcome().findViewById(R.id.demo_enter_btn).performClick();
        return nextActivity(MainActivity.class);
    }

    /** The demo's login button, until the demo reports the login. */
    public static void login(MainActivity main) {
        main.findViewById(R.id.demo_login_btn).performClick();
        // The demo's success toast is the only sign of the login being waited for.
        waitForToast("Demo:登入成功");
    }

    /** The demo's pay button with this price. */
    public static void pay(MainActivity main, String price) {
        ((EditText) main.findViewById(R.id.demo_price_et)).setText(price);
        // The price must be set before the click, because the click reads the field.
        main.findViewById(R.id.demo_pay_btn).performClick();
    }

    /** An order the backend made for the demo's pay button (the Xiaomi stand-in leaves it unpaid). */
    public static String unpaidOrder(MainActivity main) throws Exception {
        pay(main, "6");
        // The pay fails here, so its toast marks the point at which the backend has recorded the
        // order.
        waitForToast("Demo:支付失败！");
        // The backend's last order is assumed to be the one just made.
        return backend.getLastOrder().getString("orderNo");
    }

    /** Types the role fields on the demo's screen. */
    public static void typeRole(MainActivity main) {
        ((EditText) main.findViewById(R.id.demo_server_id_et)).setText("s9");
        ((EditText) main.findViewById(R.id.demo_server_name_et)).setText("Server Nine");
        ((EditText) main.findViewById(R.id.demo_role_id_et)).setText("r42");
        ((EditText) main.findViewById(R.id.demo_role_name_et)).setText("Hero");
    }

    /** The id of a view the SDK finds by name. */
    public static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // getIdentifier yields 0 when the name is not in the app's resources.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The view with this id name on an activity or a dialog. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Object screen, String idName) {
        // A Dialog is searched through its window; anything else is cast to Activity.
        View view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id(idName))
                : ((Activity) screen).findViewById(id(idName));
        // Unchecked cast: a wrong T only fails at the caller's use of the view.
        return (T) view;
    }

    public static String text(Object screen, String idName) {
        // Fails with a NullPointerException if no view has that id.
        return ((TextView) find(screen, idName)).getText().toString();
    }

    /**
     * Static, so the spacing applies across tests as well.
     */
    private static long lastTap;

    /** Clicks once the SDK's guard against double clicks (500 ms of real time) lets it through. */
    public static void tap(Object screen, String idName) {
        try {
            // Sleeps until 550 ms after the last tap, a 50 ms margin over the guard. Example: last
            // tap at 1000 and now 1200 gives a 350 ms sleep.
            Thread.sleep(Math.max(0, lastTap + 550 - System.currentTimeMillis()));
            lastTap = System.currentTimeMillis();
            find(screen, idName).performClick();
            // Pumps right away, so work started by the click begins at once.
            pump();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A view of the activity's fragment with this tag (the wizard's screens). */
    public static View screenView(Activity activity, String screen, String idName) {
        // The fragment must already exist with a view, otherwise this throws; waitForScreen comes
        // first in click.
        return activity.getFragmentManager().findFragmentByTag(screen).getView().findViewById(id(idName));
    }

    public static void waitForScreen(final Activity activity, final String screen) {
        waitUntil(screen, () -> {
            android.app.Fragment f = activity.getFragmentManager().findFragmentByTag(screen);
            // A fragment that is added but hidden does not count.
            return f != null && f.isVisible();
        });
    }

    /** Taps a button once its screen shows, as a user would: the screens drop a tap within 500 ms of the last one. */
    public static void click(Activity activity, String screen, String idName) throws Exception {
        waitForScreen(activity, screen);
        // A fixed 510 ms wait, because these screens do not share lastTap.
        Thread.sleep(510);
        screenView(activity, screen, idName).performClick();
        pump();
    }

    /** Waits until the latest dialog shows with a message containing the text. */
    public static Dialog waitForDialog(final String text) {
        waitUntil("dialog " + text, () -> {
            // Only the most recent dialog is checked, so an earlier dialog still showing is
            // ignored.
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && dialogText(d).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the dialog and taps its button (null: its only button). */
    public static void clickDialog(String text, String button) {
        Dialog d = waitForDialog(text);
        // The right button is tried first, so with a null button it is the one clicked whenever
        // both are shown.
        for (String b : new String[]{"belbevo_right_btn", "belbevo_left_btn"}) {
            TextView v = find(d, b);
            if (isShown(v) && (button == null || button.contentEquals(v.getText()))) {
                v.performClick();
                return;
            }
        }
        // Reached when no shown button matches; the dialog's text is included in the message.
        throw new AssertionError("no button " + button + " in " + dialogText(d));
    }

    public static String dialogText(Dialog d) {
        TextView content = find(d, "belbevo_content_tv");
        // "" when the dialog has no content view, so contains checks still work.
        return content == null ? "" : content.getText().toString();
    }

    /** Clicks the button with this text on the latest dialog once it shows. */
    public static void clickDialogButton(final String text) {
        final View[] found = new View[1];
        waitUntil("dialog button " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Searches the whole decor view, so any shown TextView with exactly this text will do,
            // not only the standard buttons.
            found[0] = d != null && d.isShowing() ? findByText(d.getWindow().getDecorView(), text) : null;
            return found[0] != null;
        });
        found[0].performClick();
    }

    /** The shown TextView with this text in the view tree. */
    public static View findByText(View v, String text) {
        // contentEquals compares the characters of styled text as well, and isShown requires every
        // ancestor to be visible.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // Depth-first in child order: the first match found is returned.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findByText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        // Null when nothing in this subtree matches.
        return null;
    }

    /** The warning about mobile data before an update download (Robolectric's network is mobile): continue. */
    public static void confirmMobileDownload() {
        // Needs an exact text match; the latest dialog must have a content view, or text throws
        // until it does.
        waitUntil("mobile network warning", () -> text(ShadowDialog.getLatestDialog(), "belbevo_content_tv")
                .equals("当前使用移动网络，继续下载将消耗流量"));
        // The right button is the one that continues the download.
        tap(ShadowDialog.getLatestDialog(), "belbevo_right_btn");
    }

    /** The first intent that hands the downloaded update to the installer: a content URI to view. */
    public static Intent waitForInstall() {
        // Only the first external intent is examined; any earlier external intent would be taken
        // instead.
        waitUntil("install", () -> !external.isEmpty());
        Intent install = external.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // A content scheme shows the file is handed over through the provider, not as a file path.
        assertEquals("content", install.getData().getScheme());
        return install;
    }
}
