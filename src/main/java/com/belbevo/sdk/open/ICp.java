package com.belbevo.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belbevo.sdk.util.permission.IMultiplePermissionsRequestCallback;
import com.belbevo.sdk.util.permission.IPermissionRequestCallback;
import com.belbevo.sdk.util.permission.PermissionOps;

import java.util.List;

/**
 * SDK对游戏开放的接口
 */
public interface ICp {

    /** 初始化 */
    void init(Activity context, InitConfig config, InitListener listener);

    /** 登录 */
    void login(Activity context, LoginListener listener);

    /** 支付 */
    void pay(Activity context, PayConfig config, PayListener listener);

    /** 上报角色数据 */
    void collectData(Activity context, CollectInfo info);

    /** 是否有用户中心 */
    boolean isUserCenterAvailable(Context context);

    /** 打开用户中心 */
    void showUserCenter(Activity context);

    /** 是否支持切换账号 */
    boolean isSwitchAccountAvailable(Context context);

    /** 切换账号 */
    void switchAccount(Activity context);

    /** 退出 */
    void showExit(Activity context, ExitListener listener);

    /** 释放SDK */
    void releaseSDK(Activity context);

    /** 渠道id */
    int getTpUid();

    /** 应用id */
    String getAppId();

    /** 包id */
    String getPacketId();

    /** Android ID */
    String getAndroidId();

    /** OAID */
    String getOAID();

    /** SDK生成的设备UUID */
    String getSdkUUID();

    /** SDK版本号 */
    int getSdkVersionCode();

    /** SDK版本名 */
    String getSdkVersionName();

    /** SDK子版本 */
    String getSdkSubVersion();

    /** 申请单个权限 */
    void requestPermission(Activity activity, PermissionOps ops, IPermissionRequestCallback callback);

    /** 申请多个权限 */
    void requestPermissions(Activity activity, List<PermissionOps> opsList, IMultiplePermissionsRequestCallback callback);

    /** 权限是否已授予 */
    boolean isPermissionGranted(Context context, String permission);

    /** 生命周期：Activity.onCreate */
    void onCreate(Activity activity);

    /** 生命周期：Activity.onStart */
    void onStart(Activity activity);

    /** 生命周期：Activity.onRestart */
    void onRestart(Activity activity);

    /** 生命周期：Activity.onResume */
    void onResume(Activity activity);

    /** 生命周期：Activity.onPause */
    void onPause(Activity activity);

    /** 生命周期：Activity.onStop */
    void onStop(Activity activity);

    /** 生命周期：Activity.onDestroy */
    void onDestroy(Activity activity);

    /** 生命周期：Activity.onWindowFocusChanged */
    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    /** 生命周期：Activity.onNewIntent */
    void onNewIntent(Activity activity, Intent intent);

    /** 生命周期：Activity.onActivityResult */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /** 生命周期：Activity.onRequestPermissionsResult */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /** 生命周期：Activity.onSaveInstanceState */
    void onSaveInstanceState(Activity activity, Bundle outState);

    /** 积分墙是否可用 */
    boolean isBonusPointsEnabled(Context context);

    /** 打开积分墙 */
    void showBonusPoints(Activity activity, BonusConfig config);

    /** 通用接口1 */
    void commonApi1(Context context, Object... args);

    /** 通用接口2 */
    void commonApi2(Context context, Object... args);

    /** 通用接口3 */
    Object commonApi3(Context context, Object... args);

    /** 通用接口4 */
    Object commonApi4(Context context, Object... args);

    /** 通用接口5 */
    <T> void commonApi5(Context context, SimpleCallback<T> callback, Object... args);

    /** 通用接口6 */
    <T> void commonApi6(Context context, Callback<T> callback, Object... args);
}
