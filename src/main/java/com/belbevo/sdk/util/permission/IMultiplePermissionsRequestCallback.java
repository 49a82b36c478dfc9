package com.belbevo.sdk.util.permission;

import java.util.List;

/**
 * 多个权限申请结果回调
 */
public interface IMultiplePermissionsRequestCallback {

    /** 申请结束，results可能为null */
    void onFinished(List<PermissionResult> results);
}
