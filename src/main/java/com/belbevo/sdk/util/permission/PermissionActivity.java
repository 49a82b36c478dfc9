/*
 * Drives one runtime permission request through a transparent screen with optional dialogs, then
 * reports the outcome. start copies a PermissionOps into intent extras, and restoreState reads
 * them back from the saved bundle or the intent and loads the persisted PermissionRecord. Each
 * onResume runs handlePermissionState, which either finishes, shows pre-request tips, shows
 * missing-permission tips or asks the system. onRequestPermissionsResult sends denials to the
 * rationale dialog, the missing dialog or a denied finish. finishWithResult is the exit point: it
 * either exits the app for a denied necessary permission, or notifies the PermissionHelper
 * singleton and finishes the screen.
 */
package com.belbevo.sdk.util.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.belbevo.sdk.activity.BaseActivity;
import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.util.ApkInstaller;
import com.belbevo.sdk.util.Logger;

public class PermissionActivity extends BaseActivity {

    /**
     * Passed to the system request and checked in onRequestPermissionsResult; a result with any
     * other code takes the denial branch there.
     */
    private static final int REQUEST_CODE = 234;

    private static final boolean ENABLED = true;
    /**
     * These keys serve both as intent extras and as saved-state keys, so restoreState reads either
     * source the same way.
     */
    private static final String EXTRA_PERMISSION = "Permission";
    private static final String EXTRA_NECESSARY = "Necessary";
    private static final String EXTRA_FORCE_REQUEST = "ForceRequest";
    private static final String EXTRA_BEFORE_REQUEST_TIPS = "BeforeRequestTips";
    private static final String EXTRA_RATIONALE_TIPS = "RationaleTips";
    private static final String EXTRA_MISSING_TIPS = "MissingTips";

    private static final String TAG = Logger.makeLogTag("PermissionActivity");

    /**
     * Persisted flags for this permission (asked before, rationale already shown); they steer
     * which dialog appears and are written back through saveRecord whenever they change.
     */
    private PermissionRecord record;

    private String permission;
    private String beforeRequestTips;
    private String rationaleTips;
    private String missingTips;
    private boolean necessary;
    private boolean forceRequest;

    /**
     * Gates handlePermissionState. It is cleared once a system result arrives, so the next
     * onResume does not restart the flow while a result dialog is up. It is set again before
     * opening app settings, so the return from settings re-checks the permission.
     */
    private boolean canProcess;
    /**
     * Makes finishWithResult act only once; later calls just log.
     */
    private boolean finished;

    static void start(Context context, PermissionOps ops) {
        // A null ops or empty permission starts nothing, so no result callback is ever sent for
        // it.
        if (ops == null || TextUtils.isEmpty(ops.getPermission())) {
            return;
        }

        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSION, ops.getPermission());
        intent.putExtra(EXTRA_NECESSARY, ops.isNecessary());
        intent.putExtra(EXTRA_FORCE_REQUEST, ops.isForceRequest());
        intent.putExtra(EXTRA_BEFORE_REQUEST_TIPS, ops.getBeforeRequestTips());
        intent.putExtra(EXTRA_RATIONALE_TIPS, ops.getRationaleTips());
        intent.putExtra(EXTRA_MISSING_TIPS, ops.getMissingTips());

        AppHelper.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty, full-size, transparent view is the only content, so the dialogs appear over
        // whatever was beneath.
        View contentView = new View(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(lp);
        contentView.setBackgroundColor(Color.TRANSPARENT);
        setContentView(contentView);

        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        // After recreation the saved bundle takes precedence over the launching intent. Missing
        // boolean extras default to false.
        if (savedInstanceState != null) {
            permission = savedInstanceState.getString(EXTRA_PERMISSION);
            beforeRequestTips = savedInstanceState.getString(EXTRA_BEFORE_REQUEST_TIPS);
            rationaleTips = savedInstanceState.getString(EXTRA_RATIONALE_TIPS);
            missingTips = savedInstanceState.getString(EXTRA_MISSING_TIPS);
            forceRequest = savedInstanceState.getBoolean(EXTRA_FORCE_REQUEST);
            necessary = savedInstanceState.getBoolean(EXTRA_NECESSARY);
        } else {
            permission = getIntent().getStringExtra(EXTRA_PERMISSION);
            beforeRequestTips = getIntent().getStringExtra(EXTRA_BEFORE_REQUEST_TIPS);
            rationaleTips = getIntent().getStringExtra(EXTRA_RATIONALE_TIPS);
            missingTips = getIntent().getStringExtra(EXTRA_MISSING_TIPS);
            forceRequest = getIntent().getBooleanExtra(EXTRA_FORCE_REQUEST, false);
            necessary = getIntent().getBooleanExtra(EXTRA_NECESSARY, false);
        }

        // A null record means nothing is stored, the stored JSON could not be read, or the
        // permission is empty. In that case a fresh "never asked, rationale never shown" record is
        // used, and it is only persisted at the first saveRecord.
        record = PermissionHelper.getRecord(this, permission);
        if (record == null) {
            Logger.d(TAG, "no records");
            record = new PermissionRecord();
            record.setPermission(permission);
            record.setRequested(false);
            record.setHasShowRationale(false);
        }

        // Both flags reset on every create, so a recreated screen restarts its flow on the next
        // onResume.
        canProcess = true;
        finished = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_PERMISSION, permission);
        outState.putString(EXTRA_BEFORE_REQUEST_TIPS, beforeRequestTips);
        outState.putString(EXTRA_RATIONALE_TIPS, rationaleTips);
        outState.putString(EXTRA_MISSING_TIPS, missingTips);
        outState.putBoolean(EXTRA_FORCE_REQUEST, forceRequest);
        outState.putBoolean(EXTRA_NECESSARY, necessary);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.w(TAG, "onResume()");

        // Runs on the first resume after onCreate and again on every return, including coming back
        // from app settings.
        handlePermissionState();
    }

    private void handlePermissionState() {
        if (isPermissionGranted(permission)) {
            finishWithResult(permission, true);
        } else if (canProcess) {
            // The permission was asked before, no rationale will be offered, and the caller
            // insists, so only the settings screen can help. Example: necessary=true,
            // requested=true, and the rationale was already shown once; the missing tips appear
            // instead of a new system prompt.
            if (record.isRequested() && !shouldShowRationale(permission) && (necessary || forceRequest)) {
                showMissingTips();
            } else {
                // Pre-request tips need text. For an optional permission they are shown only
                // before its first request; a necessary one shows them on every pass.
                if (TextUtils.isEmpty(beforeRequestTips) || (!necessary && record.isRequested())) {
                    requestPermission(permission);
                } else {
                    showBeforeRequestTips();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.w(TAG, "onDestroy");
    }

    /**
     * Left empty so the back key cannot close the screen; it ends only through finishWithResult.
     */
    @Override
    public void onBackPressed() {
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission is checked again rather than reading grantResults, so the actual current
        // state decides.
        if (requestCode == REQUEST_CODE && isPermissionGranted(permission)) {
            // have permissions
            canProcess = true;
            finishWithResult(permission, true);
        } else {
            // Blocks the onResume that follows the system prompt from restarting the flow under
            // the dialogs below.
            canProcess = false;
            // no permissions
            if (shouldShowRationale(permission)) {
                showRationaleTips();
            } else {
                // With no rationale to show, optional permissions end as denied, while necessary
                // or forced ones point the user to settings.
                if (necessary || forceRequest) {
                    showMissingTips();
                } else {
                    finishWithResult(permission, false);
                }
            }
        }
    }

    private void showBeforeRequestTips() {
        // The permission may have been granted between the decision and this call, so it is
        // checked again first.
        if (isPermissionGranted(permission)) {
            finishWithResult(permission, true);
            return;
        }
        if (TextUtils.isEmpty(beforeRequestTips)) {
            requestPermission(permission);
        } else {
            showDialog(getString("belbevo_permission_dialog_title"), beforeRequestTips, getString("belbevo_sure"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    requestPermission(permission);
                }
            });
        }
    }

    private void showRationaleTips() {
        if (TextUtils.isEmpty(rationaleTips)) {
            finishWithResult(permission, false);
        } else {
            // The negative button reads "exit" for necessary permissions because finishWithResult
            // with false exits the app in that case.
            showFullDialog(getString("belbevo_permission_dialog_title"), rationaleTips, getString(necessary ? "belbevo_exit" : "belbevo_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finishWithResult(permission, false);
                }
            }, getString("belbevo_permission_dialog_request"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The flag is marked and persisted before asking again, so a second denial
                    // skips the rationale (shouldShowRationale then returns false) and goes to
                    // missing tips or a denied finish.
                    record.setHasShowRationale(true);
                    saveRecord();
                    requestPermission(permission);
                }
            });
        }
    }

    private void showMissingTips() {
        if (TextUtils.isEmpty(missingTips)) {
            finishWithResult(permission, false);
        } else {
            showFullDialog(getString("belbevo_permission_dialog_title"), missingTips, getString(necessary ? "belbevo_exit" : "belbevo_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finishWithResult(permission, false);
                }
            }, getString("belbevo_permission_dialog_setting"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Re-enables processing so that returning from settings runs
                    // handlePermissionState again. It finishes with true if the user granted the
                    // permission there; otherwise the missing tips appear again for necessary or
                    // forced permissions.
                    canProcess = true;
                    // goto app settings
                    ApkInstaller.openAppSettings(getApplicationContext());
                }
            });
        }
    }



    private void requestPermission(String permission) {
        Log.d(TAG, "requestPermission: " + permission);
        // The requested flag is persisted before the system prompt, so later passes and later
        // launches treat the permission as already asked.
        record.setRequested(true);
        saveRecord();

        PermissionHelper.requestSystemPermission(this, permission, REQUEST_CODE);
    }

    private boolean isPermissionGranted(String permission) {
        return PermissionHelper.isPermissionGranted(this, permission);
    }

    /**
     * True only when rationale text exists, the system suggests a rationale, and the record says
     * it has not been shown yet, so the rationale dialog appears at most once per permission.
     */
    private boolean shouldShowRationale(String permission) {
        boolean hasTips = !TextUtils.isEmpty(rationaleTips);
        boolean should = PermissionHelper.shouldShowRequestPermissionRationale(this, permission);
        return hasTips && should && !record.isHasShowRationale();
    }

    private void saveRecord() {
        PermissionHelper.saveRecord(this, record);
    }

    private void finishWithResult(String permission, boolean granted) {
        Log.d(TAG, "Result: permission: " + permission + ", granted: " + granted);
        if (finished) {
            return;
        }
        finished = true;
        canProcess = false;

        // A denied necessary permission exits the app and does not call PermissionHelper's
        // callback; every other outcome is reported and the screen finishes.
        if (!granted && necessary) {
            ApkInstaller.exitApp(this);
        } else {
            PermissionHelper.getInstance().onPermissionRequestFinished(permission, granted);
            finishSafely();
        }
    }


}
