/*
 * Tests runtime permission requests that go through PermissionActivity, both from init and from
 * BelbeVo's public permission calls. Permissions are denied or granted on the shadow application,
 * and the system's answer is delivered to the activity by hand. reply checks which permission was
 * asked, grants it on the shadow when the answer is yes, and calls the activity's result dispatch.
 * answer does the same and then waits for the activity to finish. The rationale test calls reply
 * alone, because the activity stays open for a second request.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belbevo.miaoyou.demo.MainActivity;
import com.belbevo.miaoyou.demo.R;
import com.belbevo.sdk.BelbeVo;
import com.belbevo.sdk.util.permission.IMultiplePermissionsRequestCallback;
import com.belbevo.sdk.util.permission.IPermissionRequestCallback;
import com.belbevo.sdk.util.permission.PermissionActivity;
import com.belbevo.sdk.util.permission.PermissionOps;
import com.belbevo.sdk.util.permission.PermissionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: init's basic request and the public permission calls, answered through PermissionActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest extends AppTestBase {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    /**
     * The Robolectric application whose shadow holds the granted state that every test changes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initAsksForStorageAndGoesOnWhenDenied() {
        shadowOf(app).denyPermissions(STORAGE);
        MainActivity main = openMain();
        // Denying storage makes init ask for it; the answer is a denial, and init still succeeds
        // and shows the login button.
        answer(nextActivity(PermissionActivity.class), STORAGE, false);
        waitForToast("初始化成功");
        assertTrue(isShown(main.findViewById(R.id.demo_login_btn)));
    }

    @Test
    public void publicCallsReportEachResult() {
        MainActivity main = StartDemo.startApp();
        final String[] single = new String[1];
        shadowOf(app).denyPermissions(PHONE);
        // isPermissionGranted follows the shadow: false while PHONE is denied, true once answer
        // has granted it.
        assertFalse(BelbeVo.getInstance().isPermissionGranted(main, PHONE));
        BelbeVo.getInstance().requestPermission(main, new PermissionOps(PHONE, null, null, null, false, false),
                new IPermissionRequestCallback() {
                    @Override
                    public void onFinished(String permission, boolean granted) {
                        single[0] = permission + "=" + granted;
                    }
                });
        answer(nextActivity(PermissionActivity.class), PHONE, true);
        assertEquals(PHONE + "=true", single[0]);
        assertTrue(BelbeVo.getInstance().isPermissionGranted(main, PHONE));

        // one already granted, one asked and denied
        final StringBuilder batch = new StringBuilder();
        shadowOf(app).denyPermissions(STORAGE);
        // PHONE was granted in the previous step, so only STORAGE reaches PermissionActivity; the
        // batch result still lists both permissions, in request order.
        BelbeVo.getInstance().requestPermissions(main, Arrays.asList(
                new PermissionOps(PHONE, null, null, null, false, false),
                new PermissionOps(STORAGE, null, null, null, false, false)),
                new IMultiplePermissionsRequestCallback() {
                    @Override
                    public void onFinished(List<PermissionResult> results) {
                        for (PermissionResult r : results) {
                            batch.append(r.getPermission()).append('=').append(r.isGranted()).append(';');
                        }
                    }
                });
        answer(nextActivity(PermissionActivity.class), STORAGE, false);
        // Each result is appended once as permission=granted followed by a semicolon, so the
        // string also proves the order and the count.
        assertEquals(PHONE + "=true;" + STORAGE + "=false;", batch.toString());
    }

    @Test
    public void tipsBeforeAndAfterADenial() throws Exception {
        MainActivity main = StartDemo.startApp();
        final Boolean[] granted = new Boolean[1];
        shadowOf(app).denyPermissions(STORAGE);
        // Turning on the rationale flag for STORAGE leads to the tip dialogs that the following
        // steps confirm.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        BelbeVo.getInstance().requestPermission(main, new PermissionOps(STORAGE, "需要存储", "没有存储无法保存",
                "请到设置开启", false, false), new IPermissionRequestCallback() {
                    @Override
                    public void onFinished(String permission, boolean result) {
                        granted[0] = result;
                    }
                });
        PermissionActivity activity = nextActivity(PermissionActivity.class);
        // Confirming the first tip lets the activity make the real request, which is kept as
        // first.
        clickDialog("需要存储", "确定");
        Object first = shadowOf(activity).getLastRequestedPermission();
        reply(activity, STORAGE, false);
        // the rationale offers a second request, which the user grants
        clickDialog("没有存储无法保存", "去授权");
        // A different request object proves that a second request was made after the denial,
        // rather than the first one being reused.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        answer(activity, STORAGE, true);
        assertEquals(Boolean.TRUE, granted[0]);
    }

    /** The system's permission dialog: checks what was asked and answers it; the activity then finishes. */
    private void answer(final PermissionActivity activity, String permission, boolean grant) {
        reply(activity, permission, grant);
        // Waits for the finish, so the assertions that follow run after the activity has handled
        // the result.
        waitUntil("PermissionActivity finishes", () -> activity.isFinishing());
    }

    private void reply(PermissionActivity activity, String permission, boolean grant) {
        // Only the first requested name is compared, since every request in these tests asks for a
        // single permission.
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        if (grant) {
            // Granting on the shadow before the answer keeps isPermissionGranted in step with it;
            // a denial leaves the state unchanged, and every permission answered no here was
            // denied beforehand.
            shadowOf(app).grantPermissions(permission);
        }
        // delivered as the system does, which also ends the activity's pending request
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                new String[]{permission}).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // dispatchRequestPermissionsResult is not public API, so reflection calls it, using the
        // request code recorded for the last request so that the answer pairs with that request.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, shadowOf(activity).getLastRequestedPermission().requestCode),
                ClassParameter.from(Intent.class, answer));
    }
}
