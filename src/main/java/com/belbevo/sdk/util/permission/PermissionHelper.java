/*
 * Checks runtime permissions, keeps per-permission request records in SharedPreferences, and
 * starts PermissionActivity for permissions not yet held. A single request stores its callback in
 * the singleton's callback field and launches the activity. The activity later reports back
 * through onPermissionRequestFinished, which forwards to that field. A batch request splits its
 * list into already-granted results and permissions still to ask. It then asks for them one at a
 * time on the UI thread, starting the next from the previous one's callback until none remain, and
 * reports everything at once. Because there is one callback field, a newer single request replaces
 * the pending one.
 */
package com.belbevo.sdk.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.util.AndroidVersion;
import com.belbevo.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PermissionHelper {

    private static final String TAG = Logger.makeLogTag("PermissionHelper");

    /**
     * The prefs file holds one JSON object under KEY_RECORDS that maps each permission name to its
     * record's JSON text.
     */
    private static final String PREFS_NAME = "EwPermission";
    private static final String KEY_RECORDS = "PermissionRecords";

    private static PermissionHelper instance;

    /**
     * The callback for the pending single request. It is replaced by each non-forced request and
     * stays set after use.
     */
    private IPermissionRequestCallback callback;

    private PermissionHelper() {
        // no instance
    }

    public static PermissionHelper getInstance() {
        if (instance == null) {
            synchronized (PermissionHelper.class) {
                if (instance == null) {
                    instance = new PermissionHelper();
                }
            }
        }
        return instance;
    }

    private static SharedPreferences getPreferences(Context context) {
        // The application context is used, so any Context reaches the same private prefs file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getRecordsJsonStr(Context context) {
        return getPreferences(context).getString(KEY_RECORDS, null);
    }

    /**
     * Reads, modifies and writes back the whole map, replacing any earlier entry for the same
     * permission. For example, a stored {"A":"..."} plus a record for B becomes two entries.
     * commit writes synchronously. A parse or put failure is logged and nothing is written.
     */
    public static void saveRecord(Context context, PermissionRecord record) {
        if (record == null) {
            return;
        }
        String recordsJsonStr = getRecordsJsonStr(context);
        try {
            JSONObject recordsJsonObj;
            if (TextUtils.isEmpty(recordsJsonStr)) {
                recordsJsonObj = new JSONObject();
            } else {
                recordsJsonObj = new JSONObject(recordsJsonStr);
            }
            recordsJsonObj.put(record.getPermission(), record.toJsonStr());

            Logger.w(TAG, "saveRecord: " + recordsJsonObj.toString());

            getPreferences(context).edit().
                    putString(KEY_RECORDS, recordsJsonObj.toString()).
                    commit();
        } catch (Exception e) {
            Logger.w(TAG, "saveRecord: error: ", e);
        }
    }

    /**
     * Returns null for an empty permission, no stored map, a missing key (getString throws and the
     * exception is caught), or a record that fromJsonStr cannot parse.
     */
    public static PermissionRecord getRecord(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return null;
        }
        String recordsJsonStr = getRecordsJsonStr(context);
        Logger.w(TAG, "getRecord: " + recordsJsonStr);
        if (TextUtils.isEmpty(recordsJsonStr)) {
            return null;
        }
        try {
            JSONObject recordsJsonObj = new JSONObject(recordsJsonStr);
            String recordJsonStr = recordsJsonObj.getString(permission);
            if (!TextUtils.isEmpty(recordJsonStr)) {
                return PermissionRecord.fromJsonStr(recordJsonStr);
            }
        } catch (Exception e) {
            Logger.w(TAG, "getRecord: error: ", e);
        }
        return null;
    }

    static void requestSystemPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        boolean granted = false;
        // Below Marshmallow, permissions are granted at install, so the result is true. On newer
        // systems, apps targeting below M use PermissionChecker, which can also report a denial
        // through app ops.
        if (AndroidVersion.isMarshmallowOrLater()) {
            if (AndroidVersion.isTargetSdkAtLeastM(context)) {
                int permissionState = ContextCompat.checkSelfPermission(context, permission);
                granted = permissionState == PackageManager.PERMISSION_GRANTED;
            } else {
                int permissionState = PermissionChecker.checkSelfPermission(context, permission);
                granted = permissionState == PackageManager.PERMISSION_GRANTED;
            }
        } else {
            granted = true;
        }
        return granted;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static boolean hasStorageRWPermission(Context context) {
        return isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasReadPhoneStatePermission(Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE);
    }


    public void requestPermission(final Context context, final PermissionOps ops, final IPermissionRequestCallback callback) {
        requestInternal(context, ops, callback, false);
    }

    /**
     * A null or empty ops reports (null, true) at once, and an already-granted permission reports
     * true without opening any screen. In both cases the stored callback is left alone. Otherwise
     * the callback is stored (unless force is set, which keeps the earlier one) and the activity
     * is started on the UI thread.
     */
    private void requestInternal(final Context context, final PermissionOps ops, IPermissionRequestCallback callback, boolean force) {
        if (ops == null || TextUtils.isEmpty(ops.getPermission())) {
            if (callback != null) {
                callback.onFinished(null, true);
            }
        } else {
            if (isPermissionGranted(context, ops.getPermission())) {
                if (callback != null) {
                    callback.onFinished(ops.getPermission(), true);
                }
            } else {
                if (!force) {
                    this.callback = callback;
                }
                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PermissionActivity.start(context, ops);
                    }
                });
            }
        }
    }

    public void requestPermissions(final Context context, List<PermissionOps> ops, final IMultiplePermissionsRequestCallback callback) {
        Log.d(TAG, "requestPermissions: " + ops);
        requestBatchInternal(context, ops, null, callback);
    }

    private void requestBatchInternal(final Context context, final List<PermissionOps> requestList, List<PermissionResult> finalResultList, final IMultiplePermissionsRequestCallback callback) {
        // A null or empty list reports a null result list, not an empty one.
        if (requestList == null || requestList.isEmpty()) {
            notifyBatchResult(callback, null);
            return;
        }
        final List<PermissionOps> toRequestList = new ArrayList<>();
        if (finalResultList == null) {
            finalResultList = new ArrayList<>();
        }
        // Splits the list into results for permissions already granted and the remaining ops to
        // ask for.
        for (PermissionOps ops : requestList) {
            if (isPermissionGranted(context, ops.getPermission())) {
                PermissionResult result = new PermissionResult(ops.getPermission(), true);
                if (!finalResultList.contains(result)) {
                    finalResultList.add(result);
                }
            } else {
                if (!toRequestList.contains(ops)) {
                    toRequestList.add(ops);
                }
            }
        }

        if (toRequestList.isEmpty()) {
            notifyBatchResult(callback, finalResultList);
        } else {
            final List<PermissionResult> results = finalResultList;
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Takes the first pending op and asks for it alone. Its callback records the
                    // result and, if ops remain, re-enters with the shrunken list, which re-checks
                    // each against current grants. Example: [A granted, B, C] gives results
                    // [A:true] and asks B. B's result is added, then [C] is re-checked and asked,
                    // and the final report is [A, B, C]. If a necessary denial exits the app, the
                    // chain stops there.
                    PermissionOps p = toRequestList.remove(0);
                    requestPermission(context, p, new IPermissionRequestCallback() {
                        @Override
                        public void onFinished(String permission, boolean granted) {
                            PermissionResult result = new PermissionResult(permission, granted);
                            if (!results.contains(result)) {
                                results.add(result);
                            }

                            if (toRequestList.isEmpty()) {
                                notifyBatchResult(callback, results);
                            } else {
                                requestBatchInternal(context, toRequestList, results, callback);
                            }
                        }
                    });
                }
            });
        }
    }

    private void notifyBatchResult(final IMultiplePermissionsRequestCallback callback, List<PermissionResult> result) {
        Log.d(TAG, "callbackPermissions: result: " + result);
        if (callback != null) {
            callback.onFinished(result);
        }
    }

    /**
     * Called by PermissionActivity on every finish except the exit case; it forwards to the last
     * stored single-request callback.
     */
    public void onPermissionRequestFinished(String permission, boolean granted) {
        if (callback != null) {
            callback.onFinished(permission, granted);
        }
    }

}
