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

/**
 * Static helpers that request runtime permissions and hand the results back on the UI thread.
 */
public class PermissionRequester {

    /**
     * 按照配置请求全部的基础权限
     *
     * @param context  上下文
     * @param callback 回调
     */
    static void requestBasicPermissions(Context context,
                                        final SimpleCallback<List<PermissionResult>> callback) {

        boolean isShowTip = SdkConfigs.load(context).isRequestRwPermission();
        // Storage is requested only when the config asks for it and the permission is missing.
        // Phone state follows the same rule through request2.
        boolean request1 = false;
        if (isShowTip && !PermissionHelper.hasStorageRWPermission(context)) {
            request1 = true;
        }
        boolean request2 = false;
        if (SdkConfigs.load(context).isRequestReadPhoneState()
                && !PermissionHelper.hasReadPhoneStatePermission(context)) {
            request2 = true;
        }

        // With nothing to ask for, the callback gets null rather than an empty list.
        if (!request1 && !request2) {
            postCallback(callback, null);
            return;
        }

        boolean showPermissionTip = SdkConfigs.load(context).isShowPermissionTip();
        List<PermissionOps> permissionList = buildPermissionList(context,
                showPermissionTip, request1, request2);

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
        // Neither the before-request tip nor the rationale tip is shown. The missing-permission
        // tip is always passed.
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
        PermissionOps ops1 = new PermissionOps("android.permission.WRITE_EXTERNAL_STORAGE",
                showBeforeTip ? ResourceUtils.getString(context,
                        "belbevo_permission_tips_before_external_storage") : null,
                showRationalTip ? ResourceUtils.getString(context,
                        "belbevo_permission_tips_rational_external_storage") : null,
                ResourceUtils.getString(context,
                        "belbevo_permission_tips_missing_external_storage"),
                isNecessary, forceRequest);
        permissions.add(ops1);

        PermissionHelper.getInstance().requestPermissions(context, permissions,
                new IMultiplePermissionsRequestCallback() {
                    @Override
                    public void onFinished(List<PermissionResult> results) {
                        // Only the first result is read, matching the single storage request. A
                        // null or empty result list counts as denied.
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
        // A null callback is skipped. Otherwise delivery is always posted through AppHelper's
        // UI-thread runner.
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
     * @param request1 是否请求SD卡读写权限
     * @param request2 是否请求电话权限
     * @return PermissionOps集合
     */
    private static List<PermissionOps> buildPermissionList(Context context,
                                                           boolean showTip,
                                                           boolean request1,
                                                           boolean request2) {
        String beforeTip = "";
        // Builds one combined tip: the init text, then the storage part, then the phone part.
        // Asking for both permissions gives all three texts in a single message.
        if (showTip && (request1 || request2)) {
            String tip = ResourceUtils.getString(context,
                    "belbevo_permission_tips_init");
            String tip1 = "";
            if (request1) {
                tip1 = ResourceUtils.getString(context,
                        "belbevo_permission_tips_before_external_storage");
            }
            String tip2 = "";
            if (request2) {
                tip2 = ResourceUtils.getString(context,
                        "belbevo_permission_tips_before_read_phone_state");
            }
            beforeTip = tip + tip1 + (request2 ? tip2 : "");
        }

        List<PermissionOps> permissionList = new ArrayList<>();

        if (request1) {
            // The combined tip goes on the storage request when it is present. There is no
            // rationale or missing tip, and the request is neither necessary nor forced.
            PermissionOps ops = new PermissionOps("android.permission.WRITE_EXTERNAL_STORAGE",
                    beforeTip, null, null, false, false);
            permissionList.add(ops);
        }

        if (request2) {
            PermissionOps ops = new PermissionOps("android.permission.READ_PHONE_STATE",
                    request1 ? null : beforeTip, null, null, false, false);
            permissionList.add(ops);
        }

        // Storage comes first, then phone state.
        return permissionList;
    }
}
