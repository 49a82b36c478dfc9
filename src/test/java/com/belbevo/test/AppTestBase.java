package com.belbevo.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.belbevo.sdk.provider.BelbeVoFileProvider;
import com.belbevo.stub.backend.StubBackend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared set-up for the tests: the backend stand-in on 127.0.0.1, the setting that points the SDK at it,
 * and waiting for work that comes back through the main looper.
 */
public abstract class AppTestBase {
    protected static StubBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // -Dbelbevo.log=true shows the app's log
        if (Boolean.getBoolean("belbevo.log")) {
            ShadowLog.stream = System.out;
        }
        backend = new StubBackend();
        System.setProperty("belbevo.baseUrl", backend.start(0));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("belbevo.baseUrl");
    }

    /** Activities the app started, launched as the system would; intents for other apps are kept aside. */
    protected static final List<Activity> launched = new ArrayList<>();
    protected static final List<Intent> external = new ArrayList<>();
    private static final List<Activity> handedOut = new ArrayList<>();

    @Before
    public void clearLaunched() throws Exception {
        // The app targets SDK 19: the system grants its manifest permissions at install.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The system creates the manifest's provider at process start; it initialises AppHelper.
        Robolectric.buildContentProvider(BelbeVoFileProvider.class).create();
        launched.clear();
        external.clear();
        handedOut.clear();
    }

    /** Launches what the app started, then runs the main looper and its clock a step. */
    @SuppressWarnings("unchecked")
    public static void pump() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An implicit intent (the splash's welcome action) is resolved as the system would.
            if (intent.getComponent() == null) {
                intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
            }
            if (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                external.add(intent);
                continue;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            launched.add(Robolectric.buildActivity(type, intent).setup().get());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the app until the condition holds; fails after 20 s of real time. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what + "; toasts: " + toastsText());
                }
                pump();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity of the type that the app starts. */
    public static <T extends Activity> T nextActivity(final Class<T> type) {
        final Object[] found = new Object[1];
        waitUntil("start of " + type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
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
                return toastsText().contains(text);
            }
        });
    }

    public static String toastsText() {
        StringBuilder sb = new StringBuilder();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            sb.append((String) ReflectionHelpers.getField(shadowOf(toast), "text")).append('\n');
        }
        return sb.toString();
    }

    public static boolean isShown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
