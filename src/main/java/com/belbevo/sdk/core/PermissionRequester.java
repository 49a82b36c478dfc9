/*
 * Requests runtime permissions through PermissionHelper and answers callers on the UI thread.
 * requestBasicPermissions reads SdkConfigs to decide whether the storage and phone-state
 * permissions are both wanted and missing. It then builds one PermissionOps per needed permission
 * with a shared before-request tip and passes the result list back. The requestStoragePermission
 * overloads ask for write storage alone and reduce the results to a single granted flag.
 * postCallback is the common exit for both paths and skips a null callback.
 */
package com.belbevo.sdk.core;

import android.content.Context;

import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.util.ResourceUtils;
import com.belbevo.sdk.util.permission.IMultiplePermissionsRequestCallback;
import com.belbevo.sdk.util.permission.PermissionHelper;
import com.belbevo.sdk.util.permission.PermissionOps;
import com.belbevo.sdk.util.permission.PermissionResult;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    /**
     * 按照配置请求全部的基础权限
     *
     * @param context  上下文
     * @param callback 回调
     */
    static void requestBasicPermissions(Context context,
                                        final SimpleCallback<List<PermissionResult>> callback) {

        boolean requestRw = SdkConfigs.load(context).isRequestRwPermission();
        // Storage is requested only when the config asks for it and the permission is missing.
        // Phone state follows the same rule through requestPhoneState.
        boolean requestStorage = false;
        if (requestRw && !PermissionHelper.hasStorageRWPermission(context)) {
            requestStorage = true;
        }
        boolean requestPhoneState = false;
        if (SdkConfigs.load(context).isRequestReadPhoneState()
                && !PermissionHelper.hasReadPhoneStatePermission(context)) {
            requestPhoneState = true;
        }

        // With nothing to ask, the callback receives null rather than an empty list, and
        // PermissionHelper is not called.
        if (!requestStorage && !requestPhoneState) {
            postCallback(callback, null);
            return;
        }

        // This setting only decides whether the combined before-request text is built.
        boolean showPermissionTip = SdkConfigs.load(context).isShowPermissionTip();
        List<PermissionOps> permissionList = buildPermissionList(context,
                showPermissionTip, requestStorage, requestPhoneState);

        //发起请求
        PermissionHelper.getInstance().requestPermissions(context, permissionList,
                new IMultiplePermissionsRequestCallback() {
                    @Override
                    public void onFinished(List<PermissionResult> results) {
                        postCallback(callback, results);
                    }
                });

    }

    /**
     * 请求写SD卡权限
     *
     * @param context           上下文
     * @param isNecessary       是否是必要权限
     * @param forceRequest      是否强制请求
     * @param callback          请求结果的回调
     */
    public static void requestStoragePermission(final Context context,
                                                boolean isNecessary,
                                                boolean forceRequest,
                                                final SimpleCallback<Boolean> callback) {
        // A shorthand for the full overload with both tips turned off.
        requestStoragePermission(context, isNecessary, forceRequest, false, false, callback);
    }

    /**
     * 请求写SD卡权限
     *
     * @param context           上下文
     * @param isNecessary       是否是必要权限
     * @param forceRequest      是否强制请求
     * @param showBeforeTip     是否显示请求前的提示信息
     * @param showRationalTip   是否显示推理后的提示信息
     * @param callback          请求结果的回调
     */
    public static void requestStoragePermission(final Context context,
                                                boolean isNecessary,
                                                boolean forceRequest,
                                                boolean showBeforeTip,
                                                boolean showRationalTip,
                                                final SimpleCallback<Boolean> callback) {

        ArrayList<PermissionOps> permissions = new ArrayList<PermissionOps>();
        // The before and rationale tips are null when their flags are off, while the
        // missing-permission tip is always attached. isNecessary and forceRequest pass straight
        // into PermissionOps.
        PermissionOps ops = new PermissionOps("android.permission.WRITE_EXTERNAL_STORAGE",
                showBeforeTip ? ResourceUtils.getString(context,
                        "belbevo_permission_tips_before_external_storage") : null,
                showRationalTip ? ResourceUtils.getString(context,
                        "belbevo_permission_tips_rational_external_storage") : null,
                ResourceUtils.getString(context,
                        "belbevo_permission_tips_missing_external_storage"),
                isNecessary, forceRequest);
        permissions.add(ops);

        PermissionHelper.getInstance().requestPermissions(context, permissions,
                new IMultiplePermissionsRequestCallback() {
                    @Override
                    public void onFinished(List<PermissionResult> results) {
                        // The permission counts as granted only when the first result exists and
                        // is granted; a null or empty list gives false.
                        if (results == null || results.isEmpty() || !results.get(0).isGranted()) {
                            postCallback(callback, false);
                            return;
                        }

                        postCallback(callback, true);
                    }
                });
    }


    /**
     * 执行回调
     *
     * @param callback 回调
     * @param data     数据
     */
    private static <T> void postCallback(final SimpleCallback<T> callback, final T data) {
        // A null callback is skipped; otherwise delivery goes through AppHelper.runOnUiThread.
        if (callback != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.callback(data);
                }
            });
        }
    }

    /**
     * 根据配置, 构建权限操作集合
     *
     * @param showTip  是否提示
     * @param requestStorage 是否请求SD卡读写权限
     * @param requestPhoneState 是否请求电话权限
     * @return PermissionOps集合
     */
    private static List<PermissionOps> buildPermissionList(Context context,
                                                           boolean showTip,
                                                           boolean requestStorage,
                                                           boolean requestPhoneState) {
        // The tip is the init text followed by the storage and phone-state texts that apply; for
        // example, a storage-only request gives the init text plus the storage text. With showTip
        // false the tip stays empty.
        String beforeTip = "";
        if (showTip && (requestStorage || requestPhoneState)) {
            String tip = ResourceUtils.getString(context,
                    "belbevo_permission_tips_init");
            String storageTip = "";
            if (requestStorage) {
                storageTip = ResourceUtils.getString(context,
                        "belbevo_permission_tips_before_external_storage");
            }
            String phoneStateTip = "";
            if (requestPhoneState) {
                phoneStateTip = ResourceUtils.getString(context,
                        "belbevo_permission_tips_before_read_phone_state");
            }
            beforeTip = tip + storageTip + (requestPhoneState ? phoneStateTip : "");
        }

        List<PermissionOps> permissionList = new ArrayList<>();

        // The storage entry is added first and carries the combined tip. The phone-state entry
        // gets the tip only when storage is absent, so the text is attached to exactly one entry.
        if (requestStorage) {
            PermissionOps ops = new PermissionOps("android.permission.WRITE_EXTERNAL_STORAGE",
                    beforeTip, null, null, false, false);
            permissionList.add(ops);
        }

        if (requestPhoneState) {
            // Neither entry has a rationale or missing tip, and both are optional and not forced,
            // unlike the entry built in requestStoragePermission.
            PermissionOps ops = new PermissionOps("android.permission.READ_PHONE_STATE",
                    requestStorage ? null : beforeTip, null, null, false, false);
            permissionList.add(ops);
        }

        // The list is never empty when built for requestBasicPermissions, because that method
        // returns early when neither flag is set.
        return permissionList;
    }
}
