/*
 * Base for the SDK's internal implementation: it holds session flags, the current activity, the
 * listeners and the lazily created channel, and turns internal results into listener calls that
 * are posted to the UI thread. Init, login and pay each have a busy flag (initializing, loggingIn,
 * paying) that the callback helpers clear, with timed resets as a fallback. applyInitConfig
 * rebuilds the persisted global configuration through ConfigManager, and isInitialized checks both
 * the in-memory flag and that configuration. Login, switch-account and pay callbacks also drive
 * FcmHeartbeatManager and the float bubble, so their order of steps matters when changing them.
 */
package com.belbevo.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.belbevo.sdk.api.ApiRequests;
import com.belbevo.sdk.bean.FcmInfo;
import com.belbevo.sdk.bean.GlobalData;
import com.belbevo.sdk.bean.LoginToken;
import com.belbevo.sdk.channel.ChannelUserData;
import com.belbevo.sdk.channel.IChannel;
import com.belbevo.sdk.channel.OrderResult;
import com.belbevo.sdk.channel.TxBalance;
import com.belbevo.sdk.channel.UnionLoginListener;
import com.belbevo.sdk.floatbubble.FloatManager;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExitListener;
import com.belbevo.sdk.open.InitConfig;
import com.belbevo.sdk.open.InitListener;
import com.belbevo.sdk.open.InitResult;
import com.belbevo.sdk.open.LoginListener;
import com.belbevo.sdk.open.PayListener;
import com.belbevo.sdk.open.PayResult;
import com.belbevo.sdk.open.ReleaseListener;
import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.open.UserInfo;
import com.belbevo.sdk.ui.view.LoadingDialogManager;
import com.belbevo.sdk.ui.view.SDKDialog;
import com.belbevo.sdk.util.ApkInstaller;
import com.belbevo.sdk.util.Logger;
import com.belbevo.sdk.util.ResourceUtils;
import com.belbevo.sdk.util.ThreadPoolManager;
import com.belbevo.sdk.util.ToastUtils;

import java.util.Map;

/**
 * <p>描述：SDK内部实现基类：添加提取的常用方法</p>
 * 1. SDK内部实现逻辑;<br>
 * 2. Channel渠道实现逻辑;<br>
 */
abstract class BaseSdk implements ISdk {

    /** 日志TAG */
    protected static final String DEFAULT_TAG = "BelbeVoSDK";
    protected static final String TAG;

    static {
        TAG = DEFAULT_TAG;
    }

    protected IChannel channel;

    protected final static byte[] initLock = new byte[0];

    protected final static byte[] loginLock = new byte[0];

    protected final static byte[] payLock = new byte[0];

    /**
     * Replaced on each login success with a new FcmInfo of limited type 2 and set to null when the
     * game is told to switch account; writes go through the synchronized setFcmInfo.
     */
    protected FcmInfo fcmInfo;


    /**
     * 初始化是否正在进行
     */
    protected volatile boolean initializing;

    /**
     * 登录接口是否正在进行
     */
    protected volatile boolean loggingIn;

    /**
     * 充值接口是否正在进行
     */
    protected volatile boolean paying;

    /**
     * 初始化是否成功
     */
    protected volatile boolean initSuccess;

    /**
     * 会话是否有效(是否已经登录过，现在是否还是登录状态)
     */
    protected volatile boolean loggedIn;

    /**
     * Read when deferred work runs, not when it is scheduled, so the float bubble and the
     * switch-account dialog use whatever activity was bound last.
     */
    protected Activity currentActivity;

    /**
     * Nulled on the UI thread right after the init callback runs, whichever listener object was
     * passed to the callback helper.
     */
    protected InitListener initListener;

    protected LoginListener loginListener;

    protected PayListener payListener;

    protected SimpleCallback<Void> splashCallback;

    /**
     * Creates the channel on first use by loading the class com.belbevo.sdk.channel.Channel by
     * reflection and calling its no-argument constructor. If that fails, the error is logged, null
     * is returned and the next call tries again. The check is not synchronized, so two threads
     * calling at once can each create an instance.
     */
    public IChannel getChannel() {
        if (channel == null) {
            try {
                Class<?> clazz = Class.forName("com.belbevo.sdk.channel.Channel");
                channel = (IChannel) clazz.newInstance();
            } catch (Exception e) {
                Log.w(TAG, "instance create error: ", e);
            }
        }

        return channel;
    }

    public synchronized void setFcmInfo(FcmInfo fcmInfo) {
        this.fcmInfo = fcmInfo;
    }

    /**
     * Rebuilds the global configuration from scratch: ConfigManager is cleared first, so no value
     * from an earlier init survives, including init data and user data. Each value is then taken
     * from the InitConfig through an AppHelper resolver, along with the screen orientation and an
     * SDK UUID.
     */
    protected void applyInitConfig(InitConfig initConfig) {
        Context context = AppHelper.getContext();

        //初始化配置
        ConfigManager.getInstance().clear(context);

        // Taken after clear, so this is a fresh object loaded by ConfigManager.ensureLoaded, and
        // the setters below change the live instance that save() then writes.
        GlobalData globalData = ConfigManager.getInstance().getGlobalData(context);
        globalData.setAppId(AppHelper.resolveAppId(context, initConfig.getAppId()));
        globalData.setInitKey(AppHelper.resolveInitKey(context, initConfig.getSignKey()));
        globalData.setPacketId(AppHelper.resolvePacketId(context, initConfig.getPacketId()));
        globalData.setDebug(AppHelper.isDebugMode(context, initConfig.getDebugMode()));
        globalData.setScreenOrientation(AppHelper.getOrientation(context));
        globalData.setUuid(AppHelper.getSdkUUID());

        // Must come after every setter; values changed after this call stay in memory only until
        // the next save.
        ConfigManager.getInstance().save(context);

        if (globalData.isDebug()) {
            showErrorToast("Warning: 目前处于SDK测试环境");
        }
    }

    public SimpleCallback<Void> getSplashCallback() {
        return this.splashCallback;
    }

    /**
     * Both conditions are needed: initSuccess is set in memory by callbackInitSuccess, while init
     * data lives in ConfigManager. applyInitConfig clears that data, so this returns false after a
     * new init starts until init data is stored again.
     */
    public boolean isInitialized() {
        return initSuccess && ConfigManager.getInstance().getInitData(AppHelper.getContext()) != null;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void bindActivity(Activity activity) {
        this.currentActivity = activity;
    }

    protected boolean isGuest() {
        return getTpUid() == 1001;
    }

    /**
     * Fallback so that initializing cannot stay true forever: 10 seconds after the call it is
     * cleared if still set. An init that really runs longer than that can then be started again.
     * The login and pay versions below do the same after 3 and 5 seconds.
     */
    protected void resetInitState() {
        ThreadPoolManager.runAfterDelay(new Runnable() {
            @Override
            public void run() {
                if (initializing) {
                    initializing = false;
                }
            }
        }, 10 * 1000L, true);
    }

    protected void resetLoginState() {
        ThreadPoolManager.runAfterDelay(new Runnable() {
            @Override
            public void run() {
                if (loggingIn) {
                    loggingIn = false;
                }
            }
        }, 3 * 1000L, true);
    }

    protected void resetPayState() {
        ThreadPoolManager.runAfterDelay(new Runnable() {
            @Override
            public void run() {
                if (paying) {
                    paying = false;
                }
            }
        }, 5 * 1000L, true);
    }

    protected Context getContext() {
        return AppHelper.getContext();
    }

    protected void runOnUiThread(Runnable runnable) {
        AppHelper.runOnUiThread(runnable);
    }

    protected void runOnUiThread(Runnable runnable, long delayMillis) {
        AppHelper.runOnUiThread(runnable, delayMillis);
    }

    protected void showLoading(Activity activity) {
        LoadingDialogManager.getInstance().show(activity);
    }

    protected void hideLoading() {
        LoadingDialogManager.getInstance().hide();
    }

    protected void showErrorToast(String msg) {
        ToastUtils.show(AppHelper.getContext(), msg);
    }

    protected String getString(String resNameMayEndWithS) {
        return ResourceUtils.getString(AppHelper.getContext(), resNameMayEndWithS);
    }

    protected String getFormattedString(String resNameMayEndWithS, Object... args) {
        return ResourceUtils.getFormattedString(AppHelper.getContext(), resNameMayEndWithS, args);
    }

    protected boolean isActivityAlive(Activity activity) {
        return AppHelper.isActivityAlive(activity);
    }

    public void exitGame(Activity activity) {
        ApkInstaller.exitApp(AppHelper.getContext());
    }

    /**
     * The flags are updated on the calling thread before the listener is posted, so isInitialized
     * is already true when the game's onSuccess runs.
     */
    protected void callbackInitSuccess(final InitListener listener, final InitResult result) {
        Logger.d(TAG, "callbackInitSuccess: listener: " + listener + ", result: " + result);

        initializing = false;

        initSuccess = true;

        // The subclass hook runs on the calling thread and before the listener, so work it does
        // synchronously is done by the time the game hears of success.
        onInitialized();

        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                    initListener = null;
                }
            });
        }
    }

    protected abstract void onInitialized();

    /**
     * Clears only the busy flag; initSuccess keeps its earlier value.
     */
    protected void callbackInitFail(final InitListener listener, final String msg) {
        Logger.w(TAG, "callbackInitFail: listener: " + listener + ", msg: " + msg);

        initializing = false;

        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(msg);
                    initListener = null;
                }
            });
        }
    }

    /**
     * Order of steps: set new FcmInfo, show the float bubble on the current activity, schedule an
     * FCM recheck 3 seconds later, then post the listener. The recheck is scheduled even when
     * listener is null.
     */
    protected void callbackLoginSuccess(final LoginListener listener, final UserInfo userInfo) {
        Logger.d(TAG, "callbackLoginSuccess: listener: " + listener + ", info: " + userInfo);

        FcmInfo fcmInfo = new FcmInfo();
        fcmInfo.setLimitedType(2);
        setFcmInfo(fcmInfo);

        FloatManager.getInstance().show(getCurrentActivity());

        // 启动心跳检查
        ThreadPoolManager.runAfterDelay(new Runnable() {
            @Override
            public void run() {
                FcmHeartbeatManager.getInstance().recheckFcm();
            }
        }, 3 * 1000, true);

        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginSuccess(userInfo);
                }
            });
        }
    }

    protected void callbackLoginCancel(final LoginListener listener) {
        Logger.w(TAG, "callbackLoginCancel: listener: " + listener);

        if (listener != null) {
            runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoginCancel();
                        }
                    });
        }
    }

    protected void callbackLoginFail(final LoginListener listener, final String msg) {
        Logger.w(TAG, "callbackLoginFail: listener: " + listener + ", msg: " + msg);

        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginFail(msg);
                }
            });
        }
    }

    /**
     * Clears the session before anything is reported: the logged-in flag, the login token, the
     * persisted user data, the float bubble, the FcmInfo and the FCM heartbeat. The game is then
     * either told to switch or shown a dialog whose only action exits the app.
     */
    protected void callNoticeGameToSwitchAccount(final LoginListener listener) {
        Logger.w(TAG, "callNoticeGameToSwitchAccount: listener: " + listener);

        //切换账号：需要清除登录数据
        loggedIn = false;
        LoginToken.clearToken();
        ConfigManager.getInstance().clearUserData(AppHelper.getContext());

        FloatManager.getInstance().destroy();

        //清空Fcm信息
        setFcmInfo(null);

        //停止发送Fcm心跳检测
        FcmHeartbeatManager.getInstance().stop();

        // With no listener, or when SdkConfigs asks to exit after a switch, the game callback is
        // skipped and the exit dialog is shown instead.
        if (listener == null || SdkConfigs.load(AppHelper.getContext()).isExitAfterSwitchAccount()) {
            showSwitchAccountSuccessDialog();
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onNoticeGameToSwitchAccount();
            }
        });
    }

    /**
     * Schedules an FCM recheck 2 seconds later, then uses the same branch as
     * callNoticeGameToSwitchAccount: the exit dialog when there is no listener or
     * exit-after-switch is configured, otherwise onSwitchAccountSuccess on the UI thread.
     */
    protected void callbackSwitchAccountSuccess(final LoginListener listener, final UserInfo userInfo) {
        Logger.d(TAG, "callbackSwitchAccountSuccess: listener: " + listener + ", info: " + userInfo);

        FcmInfo fcmInfo = new FcmInfo();
        fcmInfo.setLimitedType(2);

        // 启动心跳检查
        ThreadPoolManager.runAfterDelay(new Runnable() {
            @Override
            public void run() {
                FcmHeartbeatManager.getInstance().recheckFcm();
            }
        }, 2 * 1000, true);

        if (listener == null || SdkConfigs.load(AppHelper.getContext()).isExitAfterSwitchAccount()) {
            showSwitchAccountSuccessDialog();
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSwitchAccountSuccess(userInfo);
            }
        });
    }

    /**
     * Posted with a 500 ms delay on the UI thread. Its single button dismisses the dialog and
     * exits the app through ApkInstaller, so after an account switch handled this way the game
     * only ends.
     */
    protected void showSwitchAccountSuccessDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKDialog.showButtonDialog(currentActivity, getString("belbevo_switch_account_success"), getString("belbevo_exit_game"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        ApkInstaller.exitApp(AppHelper.getContext());
                    }
                });
            }
        }, 500L);
    }

    protected void callbackUnionLoginSuccess(final UnionLoginListener listener, final ChannelUserData channelUserData) {
        Logger.d(TAG, "callbackUnionLoginSuccess: listener: " + listener + ", data: " + channelUserData);

        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(channelUserData);
                }
            });
        }
    }

    protected void callbackUnionLoginFail(final UnionLoginListener listener, final String msg) {
        Logger.w(TAG, "callbackUnionLoginFail: listener: " + listener + ", msg: " + msg);

        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(msg);
                }
            });
        }
    }

    /**
     * paying is cleared before the listener runs, so a new pay call is allowed from inside the
     * callback.
     */
    public void callbackPayFinish(final PayListener listener, final PayResult payResult) {
        Logger.d(TAG, "callbackPayFinish: listener: " + listener + ", result: " + payResult);

        paying = false;

        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFinished(payResult);
                }
            });
        }

        checkFcmAfterPay();
    }

    /**
     * Like callbackPayFinish, clears paying first and always runs the FCM check after posting the
     * listener.
     */
    public void callbackPayCancel(final PayListener listener) {
        Logger.w(TAG, "callbackPayCancel: listener: " + listener);

        paying = false;

        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel();
                }
            });
        }

        checkFcmAfterPay();
    }

    /**
     * Defaults checkFcm to false, so a failure reported through this overload never resumes the
     * FCM heartbeat.
     */
    protected void callbackPayFail(final PayListener listener, final String msg) {
        callbackPayFail(listener, msg, false);
    }

    /**
     * paying is cleared before the listener runs. The FCM heartbeat is resumed only when checkFcm
     * is true, unlike the finish and cancel paths, which always check.
     */
    public void callbackPayFail(final PayListener listener, final String msg, boolean checkFcm) {
        Logger.w(TAG, "callbackPayFail: listener: " + listener + ", msg: " + msg + ", checkFcm: " + checkFcm);

        paying = false;

        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(msg);
                }
            });
        }

        if (checkFcm) {
            checkFcmAfterPay();
        }
    }

    /**
     * Resumes the FCM heartbeat 2 seconds after a pay result, but only when anti-addiction is on
     * and the stored user's FCM type is not 1; either condition alone returns early.
     */
    protected void checkFcmAfterPay() {
        if (!FcmHeartbeatManager.getInstance().isAntiAddictionOn()) {
            return;
        }

        if (ConfigManager.getInstance().getUserData(AppHelper.getContext()).getFcmType() == 1) {
            return;
        }

        // 启动心跳检查
        ThreadPoolManager.runAfterDelay(new Runnable() {
            @Override
            public void run() {
                FcmHeartbeatManager.getInstance().resumeHeartbeat();
            }
        }, 2 * 1000, true);
    }

    protected void callbackGameExit(final ExitListener listener) {
        Logger.d(TAG, "callbackGameExit: listener: " + listener);

        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onGameExit();
                }
            });
        }
    }

    protected void callbackOnShowGameExitDialog(final ExitListener listener) {
        Logger.d(TAG, "callbackOnShowGameExitDialog: listener: " + listener);

        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onShowGameExitDialog();
                }
            });
        }
    }

    protected void callbackReleaseFinish(final ReleaseListener listener) {
        Logger.d(TAG, "callbackReleaseFinish: listener: " + listener);

        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish();
                }
            });
        }
    }

    /**
     * Tencent balance query and result submission are passed straight to ApiRequests, and the
     * callback receives the result from there. Only the method name is logged, not the tokens or
     * keys.
     */
    @Override
    public void queryTxBalance(int server, int wxqq, int zoneId, String txOpenId, String pf, String pfKey,
                               String payToken, String openKey, Map<String, Object> extra, final Callback<TxBalance> callback) {
        Logger.d(TAG, "queryTxBalance");

        ApiRequests.queryTxBalance(server, wxqq, zoneId, txOpenId,
                pf, pfKey, payToken, openKey, extra, callback);
    }

    @Override
    public void submitTxPayResult(int server, int wxqq, int zoneId, String txOpenId, String pf, String pfKey,
                                  String payToken, String openKey, String sdkOrder, String amount, int payType,
                                  Map<String, Object> extra, final Callback<Void> callback) {
        Logger.d(TAG, "submitTxPayResult");
        ApiRequests.submitTxPayResult(server, wxqq, zoneId, txOpenId,
                pf, pfKey, payToken, openKey, sdkOrder, amount, payType, extra, callback);
    }

    @Override
    public void submitHuaweiPayResult(String sdkOrder, String amount, String iapDataJsonStr, String signature, Map<String, Object> extra,
                                      final Callback<Void> callback) {
        Logger.d(TAG, "submitHuaweiPayResult");
        ApiRequests.submitHuaweiPayResult(sdkOrder, amount, iapDataJsonStr, signature, extra, callback);
    }

    /**
     * Polling is left to ApiRequests, which gets maxRetryTimes and intervalSeconds as given.
     */
    @Override
    public void checkOrderResult(String sdkOrder, int maxRetryTimes, int intervalSeconds, final Callback<OrderResult> callback) {
        Logger.d(TAG, "checkOrderResult");
        ApiRequests.checkOrderResult(sdkOrder, maxRetryTimes, intervalSeconds, callback);
    }

}
