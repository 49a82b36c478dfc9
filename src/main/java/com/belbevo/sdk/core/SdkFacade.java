/*
 * Singleton facade that routes the game's SDK calls to the channel from getChannel() and to the
 * SDK server through ApiRequests. Init is a chain of callbacks: optional metadata delay, basic
 * permissions, optional splash, OAID fetch, server init request, update check, notices and then
 * channel init, whose result goes to the stored initListener. Login goes through the channel first
 * and can turn into the convert flow. Pay checks init, login and parameters, then uses either
 * PayManager's native pay or a server order handed to the channel. The initializing, loggingIn and
 * paying flags are set under their locks to refuse overlapping runs, are cleared on several
 * completion and error paths and in releaseSDK and onDestroy, and lifecycle calls and most queries
 * are forwarded to the channel unchanged.
 */
package com.belbevo.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belbevo.sdk.activity.SplashActivity;
import com.belbevo.sdk.api.ApiRequests;
import com.belbevo.sdk.bean.CollectData;
import com.belbevo.sdk.bean.GlobalData;
import com.belbevo.sdk.bean.InitData;
import com.belbevo.sdk.bean.PayOrder;
import com.belbevo.sdk.bean.UserData;
import com.belbevo.sdk.channel.AuthResult;
import com.belbevo.sdk.channel.ChannelEventListener;
import com.belbevo.sdk.channel.ChannelInitConfig;
import com.belbevo.sdk.channel.ChannelInitListener;
import com.belbevo.sdk.channel.ChannelLoginListener;
import com.belbevo.sdk.channel.ChannelPayConfig;
import com.belbevo.sdk.channel.ChannelPayListener;
import com.belbevo.sdk.channel.ChannelUserData;
import com.belbevo.sdk.channel.ChannelUserInfo;
import com.belbevo.sdk.channel.UnionLoginListener;
import com.belbevo.sdk.convert.ChannelAccount;
import com.belbevo.sdk.convert.ConvertActivity;
import com.belbevo.sdk.floatbubble.FloatManager;
import com.belbevo.sdk.open.BonusConfig;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.CollectInfo;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.open.ExitListener;
import com.belbevo.sdk.open.InitConfig;
import com.belbevo.sdk.open.InitListener;
import com.belbevo.sdk.open.InitResult;
import com.belbevo.sdk.open.LoginListener;
import com.belbevo.sdk.open.PayConfig;
import com.belbevo.sdk.open.PayListener;
import com.belbevo.sdk.open.PayResult;
import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.open.UserInfo;
import com.belbevo.sdk.ui.view.SDKDialog;
import com.belbevo.sdk.util.DeviceUtils;
import com.belbevo.sdk.util.Logger;
import com.belbevo.sdk.util.MetaDataUtils;
import com.belbevo.sdk.util.NumberUtils;
import com.belbevo.sdk.util.ResourceUtils;
import com.belbevo.sdk.util.oaid.OaidFetcher;
import com.belbevo.sdk.util.oaid.OaidResult;
import com.belbevo.sdk.util.permission.IMultiplePermissionsRequestCallback;
import com.belbevo.sdk.util.permission.IPermissionRequestCallback;
import com.belbevo.sdk.util.permission.PermissionHelper;
import com.belbevo.sdk.util.permission.PermissionOps;
import com.belbevo.sdk.util.permission.PermissionResult;

import java.util.List;

/**
 * SDK内部实现
 */
public class SdkFacade extends BaseSdk {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance, not one whose constructor has not finished.
     */
    private static volatile SdkFacade instance;

    /**
     * A new instance starts with no init, login or pay in progress; these flags come from BaseSdk
     * and drive the re-entry guards in init, doUnionLogin and pay.
     */
    private SdkFacade() {
        // 私有构造,单例模式
        initializing = false;
        loggingIn = false;
        paying = false;
    }

    /**
     * Double-checked locking: the first check keeps the common path free of the lock, and the
     * second check, inside the class lock, makes sure only one SdkFacade is built when two threads
     * race past the first check.
     */
    public static SdkFacade getInstance() {
        if (instance == null) {
            synchronized (SdkFacade.class) {
                if (instance == null) {
                    instance = new SdkFacade();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(final Activity activity, final InitConfig config, final InitListener listener) {
        // The application context is stored only when none is set yet, so a context stored
        // earlier, for example by onCreate, is kept.
        if (AppHelper.getContext() == null) {
            AppHelper.setContext(activity.getApplicationContext());
        }
        Logger.d(TAG, "init sdk: activity: " + activity + ", config: " + config
                + ", listener: " + listener);

        // Only the test-and-set runs under initLock. A second call while init is running logs a
        // warning and returns, and its listener is never called.
        synchronized (initLock) {
            if (initializing) {
                Logger.w(TAG, "正在初始化,请勿重复");
                return;
            }
            initializing = true;
        }

        // Reset, listener store and config apply happen only after the guard passes, so a refused
        // duplicate call cannot overwrite the state of the run in progress.
        resetInitState();
        initListener = listener;
        // Removes any floating bubble left from an earlier session; onResume calls show again
        // later.
        FloatManager.getInstance().destroy();
        applyInitConfig(config);

        // 获取初始化延迟
        long delay = MetaDataUtils.getLong(activity, "BELBEVO_INIT_DELAY", 0L);
        // Any nonzero delay from the manifest metadata, negative values included, posts the rest
        // of init through runOnUiThread with that delay. With the default 0 the chain goes on at
        // once on the caller's thread.
        if (delay != 0L) {
            Logger.w(TAG, "init delay: " + delay);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    continueInit(activity, config, listener);
                }
            }, delay);
        } else {
            continueInit(activity, config, listener);
        }
    }

    /**
     * The permission results are ignored, so init goes on whether or not the basic permissions
     * were granted. Device info is logged only after the permission step returns.
     */
    private void continueInit(final Activity activity, final InitConfig config, final InitListener listener) {
        // 申请基本权限
        PermissionRequester.requestBasicPermissions(activity, new SimpleCallback<List<PermissionResult>>() {
            @Override
            public void callback(List<PermissionResult> permissionResults) {
                // 输出设备信息到日志
                Logger.logDeviceInfo(AppHelper.getContext());
                // 检测闪屏
                checkSplash(activity, listener);
            }
        });
    }

    /**
     * 检测闪屏
     */
    private void checkSplash(final Activity activity, final InitListener listener) {
        // When the config asks for a delayed splash, the next stage is parked in splashCallback
        // and SplashActivity is started, so the chain resumes only when that callback is invoked.
        // Without the splash the OAID fetch starts directly.
        SdkConfigs sdkConfigs = SdkConfigs.load(null);
        if (sdkConfigs.isShowDelaySplash()) {
            if (splashCallback == null) {
                splashCallback = new SimpleCallback<Void>() {
                    @Override
                    public void callback(Void result) {
                        doInitFetchOAID(activity, listener);
                    }
                };
            }
            SplashActivity.start(activity);
        } else {
            doInitFetchOAID(activity, listener);
        }
    }

    /**
     * The OAID fetch is asynchronous. A null result or an empty OAID leaves the stored OAID
     * unchanged, and the init request is sent either way, so a failed fetch never stops init.
     */
    private void doInitFetchOAID(final Activity activity, final InitListener listener) {
        final long start = System.currentTimeMillis();
        new OaidFetcher().fetchOaid(activity, new SimpleCallback<OaidResult>() {
            @Override
            public void callback(OaidResult oaidResult) {
                long cost = System.currentTimeMillis() - start;
                if (oaidResult != null && !TextUtils.isEmpty(oaidResult.getOaid())) {
                    AppHelper.setOAID(oaidResult.getOaid());
                }
                doInitRequest(activity);
            }
        });
    }

    /**
     * Sends the server init request, behind a loading view if the config asks for one. The
     * reconnect dialog calls this method again, which repeats only this request, not the
     * permission, splash or OAID steps.
     */
    private void doInitRequest(final Activity activity) {
        SdkConfigs sdkConfigs = SdkConfigs.load(null);
        if (sdkConfigs.isShowInitLoading()) {
            showLoading(activity);
        }
        ApiRequests.requestInit(new Callback<InitData>() {
            @Override
            public void onSuccess(InitData data) {
                // On success the loading view is hidden and the update check runs with fromConvert
                // false, which leads on to the init notices and channel init.
                hideLoading();
                checkUpdateAfterInit(activity, false);
            }

            @Override
            public void onError(ExError error) {
                // The guard is released before any dialog appears, so the game can call init again
                // after a failed request.
                initializing = false;
                hideLoading();
                SdkConfigs sdkConfigs = SdkConfigs.load(null);
                // isShowInitFail picks the exit-or-reconnect dialog, which never reports a failure
                // to the listener. Otherwise a plain error dialog is shown, and once it closes the
                // message it returns goes to callbackInitFail.
                if (sdkConfigs.isShowInitFail()) {
                    doShowReconnectDialog(activity, error);
                } else {
                    ErrorMessages.showErrorDialog(activity, error, getString("belbevo_error_tip_init_fail"), null, new SimpleCallback<String>() {
                        @Override
                        public void callback(String msg) {
                            // Uses the initListener field stored at the start of init rather than
                            // a captured parameter.
                            callbackInitFail(initListener, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * The message is built from the error and the init-fail text. The left button dismisses and
     * exits the game; the right one dismisses and retries the init request only.
     */
    private void doShowReconnectDialog(final Activity activity, final ExError error) {
        String msg = ErrorMessages.buildMessage(
                error, getString("belbevo_error_tip_init_fail"), null);
        SDKDialog.showLeftRightDialog(activity, msg,
                ResourceUtils.getString(activity, "belbevo_exit_game"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitGame(activity);
                    }
                }, ResourceUtils.getString(activity, "belbevo_reconnect"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doInitRequest(activity);
                    }
                });
    }

    /**
     * fromConvert separates two paths. On the normal init path the update check is followed by the
     * init notices and channel init. On the convert path the callback does nothing more.
     */
    private void checkUpdateAfterInit(final Activity activity, final boolean fromConvert) {
        UpdateChecker.getInstance().checkUpdate(activity, fromConvert, new SimpleCallback<Void>() {
            @Override
            public void callback(Void result) {
                if (!fromConvert) {
                    showNoticeOnInit(activity);
                }
            }
        });
    }

    public void showNoticeOnInit(Activity activity) {
        // A null activity falls back to currentActivity, and that same activity is used for
        // channel init once the notices finish.
        final Activity noticeActivity = activity == null ? currentActivity : activity;
        NoticeManager.getInstance().showNoticeOnInit(noticeActivity, new SimpleCallback<Void>() {
            @Override
            public void callback(Void result) {
                doInitChannel(noticeActivity);
            }
        });
    }

    /**
     * Copies the server's init data and the global app and packet ids into a ChannelInitConfig.
     * The debug mode becomes 1 when isDebug() is true and 0 otherwise.
     */
    private void doInitChannel(final Activity activity) {
        GlobalData data = ConfigManager.getInstance().getGlobalData(activity);
        final InitData initData = data.getInitData();
        final ChannelInitConfig config = new ChannelInitConfig();
        config.setMerId(initData.getMerId());
        config.setUnionAppId(initData.getChannelAppId());
        config.setUnionAppKey(initData.getChannelAppKey());
        config.setCallbackUrl(initData.getCallbackUrl());
        config.setGameUrl(initData.getGameUrl());
        config.setSuperAppId(data.getAppId());          // 主游AppId
        config.setSuperPacketId(data.getPacketId());    // 主游包ID
        config.setDebugMode((!data.isDebug() ? 0 : 1));       // 调试模式
        config.setEnableAntiAddiction(initData.isEnableFcm());
        config.setRate(initData.getRate());
        config.setCurrencyName(initData.getCurrencyName());
        config.setExtraJson(initData.getChannelExtraJson());
        // Channel init runs on the UI thread. Success reports the appId and gameUrl, and both
        // outcomes go to initListener, the listener of the latest init call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getChannel().init(activity, config, new ChannelInitListener() {
                    @Override
                    public void onSuccess() {
                        InitResult result = new InitResult();
                        result.setAppId(data.getAppId());
                        result.setGameUrl(initData.getGameUrl());
                        callbackInitSuccess(initListener, result);
                    }

                    @Override
                    public void onFail(String msg) {
                        callbackInitFail(initListener, msg);
                    }
                });
            }
        });
    }

    @Override
    public void login(final Activity activity, final LoginListener listener) {
        // 保存主Activity名称
        AppHelper.saveMainActivityName(activity);
        // 绑定活动
        bindActivity(activity);
        // 检测初始化状态
        if (!isInitialized()) {
            // Before init has finished, login fails at once with a toast and a fail callback, and
            // the channel is not called.
            String msg = getString("belbevo_not_init");
            showErrorToast(msg);
            callbackLoginFail(listener, msg);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startChannelLogin(activity, listener);
            }
        });
    }

    /**
     * loginListener is stored for other parts of the SDK, while the channel listener below reports
     * to the listener passed in.
     */
    private void startChannelLogin(final Activity activity, final LoginListener listener) {
        loginListener = listener;
        getChannel().login(activity, new ChannelLoginListener() {
            @Override
            public void onLoginSuccess(ChannelUserData channelUserData) {
                onChannelLoginSuccess(activity, channelUserData, false, listener);
            }

            @Override
            public void onLoginCancel() {
                callbackLoginCancel(listener);
            }

            @Override
            public void onLoginFail(String msg) {
                // With convert enabled a channel login failure is not passed to the game here. If
                // a last account is saved, a server login is tried with its channel uid; otherwise
                // the update check starts immediately in convert mode.
                if (UserManager.isConvertEnabled()) {
                    ChannelAccount info = AppHelper.getLastUserInfo();
                    if (info != null) {
                        loginWithConvertAccount(activity, info, listener);
                    } else {
                        checkUpdateToConvert(activity, true);
                    }
                } else {
                    callbackLoginFail(listener, msg);
                }
            }

            @Override
            public void onNoticeGameToSwitchAccount() {
                callNoticeGameToSwitchAccount(listener);
            }

            @Override
            public void onSwitchAccountSuccess(ChannelUserData channelUserData) {
                // An account switch made in the channel goes through the same success handler,
                // with switchAccount true.
                onChannelLoginSuccess(activity, channelUserData, true, listener);
            }
        });
    }

    /**
     * Logs in to the SDK server using only the saved channel uid. On success the server's user
     * data is mapped back and handled like a normal channel login with switchAccount false.
     */
    private void loginWithConvertAccount(final Activity activity, ChannelAccount info,
                                         final LoginListener listener) {
        ChannelUserInfo channelUserInfo = new ChannelUserInfo();
        channelUserInfo.setUid(info.getChannelUid());
        SdkConfigs sdkConfigs = SdkConfigs.load(null);
        if (sdkConfigs.isShowLoginLoading()) {
            showLoading(activity);
        }
        ApiRequests.login(channelUserInfo, new Callback<UserData>() {
            @Override
            public void onSuccess(UserData data) {
                hideLoading();
                ChannelUserData channelUserData = toChannelUserData(data);
                onChannelLoginSuccess(activity, channelUserData, false, listener);
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                // The message joins the convert-fail text with a tip formatted with the customer
                // service phone from init data. The final login-fail callback passes null, not the
                // message returned by the dialog.
                ErrorMessages.showErrorDialog(activity, error,
                        getString("belbevo_convert_fail"),
                        "，" + getFormattedString("belbevo_convert_fail_tip", ConfigManager.getInstance().getInitData().getCustomServicePhone()),
                        new SimpleCallback<String>() {
                            @Override
                            public void callback(String result) {
                                callbackLoginFail(listener, null);
                            }
                        });
            }
        });
    }

    /**
     * loggedIn is set before anything else, so pay's login check passes from here on even when the
     * convert flow takes over. UserInfo is built from the stored UserData, except areaId, which
     * comes from the channel data.
     */
    private void onChannelLoginSuccess(final Activity activity, final ChannelUserData channelUserData,
                                       final boolean switchAccount, final LoginListener listener) {
        loggedIn = true;
        UserData userData = ConfigManager.getInstance().getUserData(activity);
        final UserInfo info = new UserInfo();
        info.setOpenId(userData.getOpenId());
        info.setSign(userData.getSign());
        info.setAreaId(channelUserData.getZoneId());
        info.setExtra(userData.getExtraJson());
        info.setTimestamp(userData.getTimestamp());
        info.setBirthday(userData.getBirthday());
        info.setAuthenticated(userData.isAuth());
        // Pay state is synced on every login success, before the branch is chosen.
        PayManager.getInstance().syncPayState();
        // 检测兑换
        if (UserManager.isConvertEnabled()) {
            checkUpdateToConvert(activity, false);
        } else if (switchAccount) {
            callbackSwitchAccountSuccess(listener, info);
        } else {
            finishLogin(activity, info, listener);
        }
    }

    @Override
    public void doUnionLogin(final Activity activity, ChannelUserInfo channelUserInfo,
                             final UnionLoginListener listener) {
        // Guarded by loginLock and loggingIn, so a second call while a server login is pending
        // fails at once with the concurrent-login message.
        synchronized (loginLock) {
            if (loggingIn) {
                Logger.w(TAG, "正在登录SDK,请勿重复");
                callbackUnionLoginFail(listener, getString("belbevo_error_login_concurrent"));
                return;
            }
            loggingIn = true;
        }

        resetLoginState();
        SdkConfigs sdkConfigs = SdkConfigs.load(null);
        if (sdkConfigs.isShowLoginLoading()) {
            showLoading(activity);
        }
        ApiRequests.login(channelUserInfo, new Callback<UserData>() {
            @Override
            public void onSuccess(UserData data) {
                hideLoading();
                // loggingIn is cleared before the success callback, so the listener can start
                // another login from inside it.
                loggingIn = false;
                ChannelUserData channelUserData = toChannelUserData(data);
                Logger.d(TAG, "doUnionLogin onSuccess: channelUserData: " + channelUserData);
                callbackUnionLoginSuccess(listener, channelUserData);
            }

            @Override
            public void onError(ExError error) {
                Logger.w(TAG, "doUnionLogin onError: code: " + error.getCode() + ", msg: " + error.getMsg());
                hideLoading();
                ErrorMessages.showErrorDialog(activity, error, getString("belbevo_error_tip_login_fail"),
                        null, new SimpleCallback<String>() {
                            @Override
                            public void callback(String result) {
                                // On error the flag stays set until the error dialog is closed, so
                                // new logins are refused while it is on screen.
                                loggingIn = false;
                                callbackUnionLoginFail(listener, result);
                            }
                        });
            }
        });
    }

    /**
     * Copies the eight UserData fields the channel side uses (openId, token, zoneId, extra JSON,
     * birthday, channel uid, auth and guest flags) into a new ChannelUserData.
     */
    private ChannelUserData toChannelUserData(UserData data) {
        ChannelUserData channelUserData = new ChannelUserData();
        channelUserData.setOpenId(data.getOpenId());
        channelUserData.setToken(data.getToken());
        channelUserData.setZoneId(data.getZoneId());
        channelUserData.setExtraJson(data.getExtraJson());
        channelUserData.setBirthday(data.getBirthday());
        channelUserData.setChannelUID(data.getChannelUID());
        channelUserData.setAuth(data.isAuth());
        channelUserData.setGuest(data.isGuest());
        return channelUserData;
    }

    /**
     * The game gets login success only after the login notices have finished.
     */
    private void finishLogin(Activity activity, final UserInfo info, final LoginListener listener) {
        NoticeManager.getInstance().showNoticeOnLogin(activity, new SimpleCallback<Void>() {
            @Override
            public void callback(Void result) {
                callbackLoginSuccess(listener, info);
            }
        });
    }

    @Override
    public void pay(final Activity activity, final PayConfig config, final PayListener listener) {
        // The checks run in order: init, then login, then parameters. Each of them fails before
        // the paying flag is touched, so none of them blocks a later pay.
        if (!isInitialized()) {
            String msg = ResourceUtils.getString(activity, "belbevo_not_init");
            showErrorToast(msg);
            callbackPayFail(listener, msg);
            return;
        }
        if (!isLoggedIn()) {
            String msg = ResourceUtils.getString(activity, "belbevo_not_login");
            showErrorToast(msg);
            callbackPayFail(listener, msg);
            return;
        }
        // Refuses a null config, an empty or non-positive price and an empty server id. For
        // example the price "0.00" parses to 0 and fails the <= 0 test. The fail callback waits
        // until the user confirms the dialog.
        if (config == null
                || TextUtils.isEmpty(config.getPrice())
                || NumberUtils.stringToFloat(config.getPrice()) <= 0.00F
                || TextUtils.isEmpty(config.getServerId())) {
            final String msg = getString("belbevo_error_param_invalid");
            SDKDialog.showConfirmDialog(activity, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    callbackPayFail(listener, msg);
                }
            });
            return;
        }

        // Only one pay may run at a time. A second call while paying is set fails at once with the
        // concurrent-pay message.
        synchronized (payLock) {
            if (paying) {
                Logger.w(TAG, "正在支付, 请勿重复...");
                callbackPayFail(listener, getString("belbevo_error_pay_concurrent"));
                return;
            }
            paying = true;
        }
        // State reset and listener store happen only after the guard passes. The FCM heartbeat is
        // stopped before any pay path starts.
        resetPayState();
        payListener = listener;
        FcmHeartbeatManager.getInstance().stop();

        // With PayManager's pay enabled, native pay is used, and in debug mode the order summary
        // is confirmed first if the activity is alive. Otherwise a server order is requested and
        // passed to the channel.
        if (PayManager.isPayEnabled()) {
            if (needPayConfirm()) {
                if (isShowPayInfo(activity)) {
                    // Shows product name, price with a yuan suffix, quantity, product id, server
                    // id and role id. Native pay starts only after the user confirms.
                    String message = "商品名称:" + config.getProductName() + "\n" +
                            "商品价格:" + config.getPrice() + "元\n" +
                            "商品数量:" + config.getQuantity() + "\n" +
                            "商品ID:\t" + config.getProductId() + "\n" +
                            "区服ID:\t" + config.getServerId() + "\n" +
                            "角色ID:\t" + config.getRoleId() + "\n";
                    SDKDialog.showConfirmDialog(activity, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PayManager.getInstance().startNativePay(activity, config, listener);
                        }
                    });
                } else {
                    PayManager.getInstance().startNativePay(activity, config, listener);
                }
            } else {
                PayManager.getInstance().startNativePay(activity, config, listener);
            }
        } else {
            requestPayOrder(activity, config, listener);
        }
    }

    /**
     * 是否需要支付确认（仅测试环境）
     */
    private boolean needPayConfirm() {
        // Release builds pay directly; the test environment confirms first and orders with type 60.
        return ConfigManager.getInstance().getGlobalData(getContext()).isDebug();
    }

    /**
     * 是否显示商品信息确认框
     */
    private boolean isShowPayInfo(Activity activity) {
        // SDKDialog drops dialogs for dead activities; without a live one the pay goes on directly.
        return isActivityAlive(activity);
    }

    private void requestPayOrder(final Activity activity, final PayConfig config, final PayListener listener) {
        // The loading view is shown on every attempt, including the retry after identity auth.
        showLoading(activity);
        ApiRequests.pay(config, needPayConfirm() ? 60 : 0, new Callback<PayOrder>() {
            @Override
            public void onSuccess(final PayOrder data) {
                hideLoading();
                // paying is cleared as soon as the order exists, before the channel pay starts, so
                // the guard only covers the order request.
                paying = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startChannelPay(activity, config, data, listener);
                    }
                });
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                // An auth-required error starts identity auth through FcmHeartbeatManager with the
                // server's message. A non-null result repeats the whole order request; null
                // reports a pay cancel.
                if (ErrorMessages.isAuthRequired(error)) {
                    FcmHeartbeatManager.getInstance().requestAuth(error.getMsg(), new SimpleCallback<AuthResult>() {
                        @Override
                        public void callback(AuthResult result) {
                            if (result != null) {
                                requestPayOrder(activity, config, listener);
                            } else {
                                callbackPayCancel(listener);
                            }
                        }
                    });
                } else {
                    ErrorMessages.showErrorDialog(activity, error, getString("belbevo_error_tip_pay_fail"),
                            null, new SimpleCallback<String>() {
                                @Override
                                public void callback(String result) {
                                    // This fail callback passes the extra true argument, as does
                                    // the channel pay failure below, which the early validation
                                    // failures do not.
                                    callbackPayFail(listener, result, true);
                                }
                            });
                }
            }
        });
    }

    /**
     * Wraps the game's config and the server order into a ChannelPayConfig. On finish the game
     * gets price, product id and custom info from its own config, not from the order.
     */
    private void startChannelPay(Activity activity, final PayConfig config, PayOrder payOrder, final PayListener listener) {
        final ChannelPayConfig channelPayConfig = new ChannelPayConfig(config, payOrder);
        getChannel().pay(activity, channelPayConfig, new ChannelPayListener() {
            @Override
            public void onFinished() {
                PayResult result = new PayResult();
                result.setPrice(config.getPrice());
                result.setProductId(config.getProductId());
                result.setCustomInfo(config.getCustomInfo());
                callbackPayFinish(listener, result);
            }

            @Override
            public void onCancel() {
                callbackPayCancel(listener);
            }

            @Override
            public void onFail(String msg) {
                callbackPayFail(listener, msg, true);
            }
        });
    }

    @Override
    public void collectData(final Activity activity, final CollectInfo info) {
        // When the channel needs more game info, the server submit is awaited, and any role create
        // time it returns is added as an extra param before the info goes to the channel. On error
        // the channel is sent nothing.
        if (getChannel().needMoreGameInfo(getContext())) {
            ApiRequests.submitCollectInfo(info, true, new Callback<CollectData>() {
                @Override
                public void onSuccess(final CollectData data) {
                    if (data != null && !TextUtils.isEmpty(data.getCreateTime())) {
                        info.addExtraParam(CollectInfo.KEY_ROLE_CREATE_TIME, data.getCreateTime());
                    }
                    sendCollectData(activity, info);
                }

                @Override
                public void onError(ExError error) {
                    Logger.w(TAG, "collectData error: code: %d, msg: %s", error.getCode(), error.getMsg());
                }
            });
        } else {
            // Otherwise the submit runs without a callback and the channel receives the info right
            // away, without waiting for the server.
            ApiRequests.submitCollectInfo(info, false, null);
            sendCollectData(activity, info);
        }
    }

    private void sendCollectData(Activity activity, final CollectInfo info) {
        getChannel().collectData(activity, info);
    }

    @Override
    public boolean isUserCenterAvailable(Context ctx) {
        return getChannel().isUserCenterAvailable(ctx);
    }

    @Override
    public void showUserCenter(final Activity activity) {
        // Channel UI calls such as the user center, account switch and exit dialog are sent
        // through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getChannel().showUserCenter(activity);
            }
        });
    }

    @Override
    public boolean isSwitchAccountAvailable(Context ctx) {
        return getChannel().isSwitchAccountAvailable(ctx);
    }

    @Override
    public void switchAccount(final Activity activity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getChannel().switchAccount(activity);
            }
        });
    }

    @Override
    public void showExit(final Activity activity, final ExitListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Wraps the game's exit listener so that both channel exit events pass through the
                // BaseSdk callback helpers.
                getChannel().showExit(activity, new ExitListener() {
                    @Override
                    public void onGameExit() {
                        callbackGameExit(listener);
                    }

                    @Override
                    public void onShowGameExitDialog() {
                        callbackOnShowGameExitDialog(listener);
                    }
                });
            }
        });
    }

    @Override
    public void releaseSDK(final Activity activity) {
        // Does nothing before init. The three busy flags are always cleared, but initSuccess and
        // loggedIn are cleared only when the config asks for clear-on-exit, so otherwise they
        // carry over.
        if (!isInitialized()) {
            return;
        }
        initializing = false;
        loggingIn = false;
        paying = false;

        SdkConfigs sdkConfigs = SdkConfigs.load(AppHelper.getContext());
        if (sdkConfigs.isClearWhenExit()) {
            Logger.w(TAG, "releaseSDK: clearDataWhenExit = true");
            initSuccess = false;
            loggedIn = false;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getChannel().releaseSDK(activity);
            }
        });
    }

    public boolean isIdAuthSupported() {
        // The support check is asked with the application context, not an activity.
        return getChannel().isChannelSupportIDAuth(AppHelper.getContext());
    }

    public void doChannelIDAuth(Context ctx, SimpleCallback<AuthResult> callback) {
        getChannel().doChannelIDAuth(ctx, callback);
    }

    /**
     * Marks the stored init data with update type 1, adds a default message when the server sent
     * none, and saves it so the update check uses it. checkUpdateImmediately runs that check now
     * in convert mode; otherwise ConvertActivity starts.
     */
    private void checkUpdateToConvert(Activity activity, boolean checkUpdateImmediately) {
        GlobalData data = ConfigManager.getInstance().getGlobalData();
        InitData initData = data.getInitData();
        initData.setUpdateType(1);
        if (TextUtils.isEmpty(initData.getUpdateMsg())) {
            initData.setUpdateMsg("您的游戏需要更新成新平台游戏包才能进行正常游戏");
        }
        // The same InitData object is set back on the global data before save(activity) is called.
        ConfigManager.getInstance().getGlobalData().setInitData(initData);
        ConfigManager.getInstance().save(activity);
        if (checkUpdateImmediately) {
            checkUpdateAfterInit(activity, true);
        } else {
            ConvertActivity.start(activity);
        }
    }

    /**
     * 开始兑换
     */
    public void checkConvertFlow(Activity activity) {
        // Runs the update check in convert mode, which does not go on to the init notices or
        // channel init.
        checkUpdateAfterInit(activity, true);
    }

    public void onBubbleClick(Activity act) {
        // noop
    }

    public void handleItemClick(Activity act, int which) {
        // Bubble menu items are matched by position: 0 opens the user center, 1 switches account,
        // and any other index is ignored.
        switch (which) {
            case 0:
                showUserCenter(act);
                break;
            case 1:
                switchAccount(act);
                break;
            default:
                break;
        }
    }

    /**
     * 是否显示悬浮球
     */
    public boolean isBubbleEnabled(Activity act) {
        // The bubble needs a logged-in user, the server's showFloatMenu and all three channel
        // features; if any one is missing it stays hidden.
        return isLoggedIn()
                && isInitialized()
                && ConfigManager.getInstance().getInitData().isShowBubble()
                && getChannel().enableSdkBubble(act)
                && isUserCenterAvailable(act)
                && isSwitchAccountAvailable(act);
    }

    @Override
    public int getTpUid() {
        // The channel id is read with the application context.
        return getChannel().getChannelId(AppHelper.getContext());
    }

    @Override
    public String getAppId() {
        return ConfigManager.getInstance().getGlobalData(AppHelper.getContext()).getAppId();
    }

    @Override
    public String getPacketId() {
        return ConfigManager.getInstance().getGlobalData(AppHelper.getContext()).getPacketId();
    }

    @Override
    public String getAndroidId() {
        return DeviceUtils.getAndroidId(AppHelper.getContext());
    }

    @Override
    public String getOAID() {
        return AppHelper.getOAID();
    }

    @Override
    public String getSdkUUID() {
        return AppHelper.getSdkUUID();
    }

    @Override
    public int getSdkVersionCode() {
        // 120 and the sub version string below are the same literals onCreate logs, so changing
        // one means changing both.
        return 120;
    }

    @Override
    public String getSdkVersionName() {
        return "1.2.0";
    }

    @Override
    public String getSdkSubVersion() {
        return "202101212011";
    }

    @Override
    public void requestPermission(Activity activity, PermissionOps ops,
                                  IPermissionRequestCallback callback) {
        PermissionHelper.getInstance().requestPermission(activity, ops, callback);
    }

    @Override
    public void requestPermissions(Activity activity, List<PermissionOps> opsList,
                                   IMultiplePermissionsRequestCallback callback) {
        PermissionHelper.getInstance().requestPermissions(activity, opsList, callback);
    }

    @Override
    public boolean isPermissionGranted(Context ctx, String permission) {
        return PermissionHelper.isPermissionGranted(ctx, permission);
    }

    @Override
    public void onCreate(Activity activity) {
        // Sets the context only when none is set. Unlike init, it stores the activity itself
        // rather than its application context.
        if (AppHelper.getContext() == null) {
            AppHelper.setContext(activity);
        }
        Logger.d(TAG, "onCreate: Version: %d, SubVersion: %s, ResVersion: %s",
                120,
                "202101212011",
                getString("belbevo_sdk_res_version"));
        getChannel().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        getChannel().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        getChannel().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        // Only the main activity saved at login is bound again here. The bubble is shown and the
        // FCM state refreshed on every resume.
        if (AppHelper.isMainActivity(activity)) {
            bindActivity(activity);
        }
        getChannel().onResume(activity);
        FloatManager.getInstance().show(activity);
        refreshFcmState();
    }

    /**
     * When init has finished and FCM is enabled in the init data, the stored fcmInfo is checked.
     * Otherwise the info is cleared and the heartbeat stopped.
     */
    private void refreshFcmState() {
        ConfigManager configManager = ConfigManager.getInstance();
        if (isInitialized() && configManager.getInitData().isEnableFcm()) {
            FcmHeartbeatManager.getInstance().checkFcmInfo(fcmInfo);
        } else {
            setFcmInfo(null);
            FcmHeartbeatManager.getInstance().stop();
        }
    }

    @Override
    public void onPause(Activity activity) {
        // The bubble is hidden before the pause is passed to the channel.
        FloatManager.getInstance().hide();
        getChannel().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        getChannel().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Same flag reset as releaseSDK, but it runs even before init, and the bubble is destroyed
        // before the channel's onDestroy.
        initializing = false;
        loggingIn = false;
        paying = false;

        SdkConfigs sdkConfigs = SdkConfigs.load(AppHelper.getContext());
        if (sdkConfigs.isClearWhenExit()) {
            Logger.w(TAG, "onDestroy: clearDataWhenExit = true");
            initSuccess = false;
            loggedIn = false;
        }
        FloatManager.getInstance().destroy();
        getChannel().onDestroy(activity);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        getChannel().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        getChannel().onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        getChannel().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        getChannel().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        getChannel().onSaveInstanceState(activity, outState);
    }

    @Override
    public boolean isBonusPointsEnabled(Context ctx) {
        return getChannel().isBonusPointsEnabled(ctx);
    }

    @Override
    public void showBonusPoints(Activity activity, BonusConfig config) {
        getChannel().showBonusPoints(activity, config);
    }

    @Override
    public void commonApi1(Context ctx, Object... args) {
        // The commonApi calls pass their arguments to the channel unchanged; their meaning is
        // decided by the channel.
        getChannel().commonApi1(ctx, args);
    }

    @Override
    public void commonApi2(Context ctx, Object... args) {
        getChannel().commonApi2(ctx, args);
    }

    @Override
    public Object commonApi3(Context ctx, Object... args) {
        return getChannel().commonApi3(ctx, args);
    }

    @Override
    public Object commonApi4(Context ctx, Object... args) {
        return getChannel().commonApi4(ctx, args);
    }

    @Override
    public <T> void commonApi5(Context ctx, SimpleCallback<T> callback, Object... args) {
        getChannel().commonApi5(ctx, callback, args);
    }

    @Override
    public <T> void commonApi6(Context ctx, Callback<T> callback, Object... args) {
        getChannel().commonApi6(ctx, callback, args);
    }

    @Override
    protected void onInitialized() {
        // Sends every channel event, with its JSON parameter, to AuthEvents.
        getChannel().setupEventReceiver(new ChannelEventListener() {
            @Override
            public void onEvent(String event, String jsonParam) {
                AuthEvents.onEvent(event, jsonParam);
            }
        });
    }
}
