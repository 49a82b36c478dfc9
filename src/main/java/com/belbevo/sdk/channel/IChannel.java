package com.belbevo.sdk.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belbevo.sdk.open.BonusConfig;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.CollectInfo;
import com.belbevo.sdk.open.ExitListener;
import com.belbevo.sdk.open.SimpleCallback;

/**
 * 渠道接口，由渠道实现类com.belbevo.sdk.channel.Channel实现
 */
public interface IChannel {

    /** 渠道id */
    int getChannelId(Context context);

    /** 渠道名 */
    String getChannelName(Context context);

    /** 渠道SDK版本号 */
    long getChannelSdkVersionCode(Context context);

    /** 渠道SDK版本名 */
    String getChannelSdkVersionName(Context context);

    /** 是否显示SDK悬浮球 */
    boolean enableSdkBubble(Context context);

    /** 渠道初始化 */
    void init(Activity activity, ChannelInitConfig config, ChannelInitListener listener);

    /** 渠道登录 */
    void login(Activity activity, ChannelLoginListener listener);

    /** 下单时附加的渠道支付参数 */
    String getChannelPayExtra(Activity activity, ChannelPayConfig config);

    /** 渠道支付 */
    void pay(Activity activity, ChannelPayConfig config, ChannelPayListener listener);

    /** 上报角色数据 */
    void collectData(Activity activity, CollectInfo info);

    /** 是否有用户中心 */
    boolean isUserCenterAvailable(Context context);

    /** 打开用户中心 */
    void showUserCenter(Activity activity);

    /** 是否支持切换账号 */
    boolean isSwitchAccountAvailable(Context context);

    /** 切换账号 */
    void switchAccount(Activity activity);

    /** 渠道退出 */
    void showExit(Activity activity, ExitListener listener);

    /** 是否从文件读取渠道包id */
    boolean isReadChannelPacketIdFromFile(Context context);

    /** 渠道包id文件名 */
    String getChannelPacketIdFileName(Context context);

    /** 上报角色数据时是否需要更多游戏信息 */
    boolean needMoreGameInfo(Context context);

    /** 渠道是否有自己的实名认证 */
    boolean isChannelSupportIDAuth(Context context);

    /** 渠道实名认证 */
    void doChannelIDAuth(Context context, SimpleCallback<AuthResult> callback);

    /** 释放渠道SDK */
    void releaseSDK(Activity activity);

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

    /** 设置渠道事件接收者 */
    void setupEventReceiver(ChannelEventListener listener);
}
