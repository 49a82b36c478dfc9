package com.belbevo.sdk.util.permission;

/**
 * 单个权限申请结果回调
 */
public interface IPermissionRequestCallback {

    /** 申请结束 */
    void onFinished(String permission, boolean granted);
}
