/*
 * Runs the anti-addiction status checks for the logged-in user, either as a repeating loop on a
 * background thread (start, run, stop) or as one-off requests through requestFcmCheck. Both call
 * ApiRequests.checkUserStatus and act on the limited type in the answer: 1 stops checking, 2 waits
 * the configured interval and checks again, and 3 shows a restriction. showFcmInfo either opens
 * AntiAddictionActivity at once or, while the app is in the background, stores the FcmInfo on
 * SdkFacade; checkFcmInfo later acts on such an FcmInfo by its limited type. The stopped flag and
 * heartbeatThread are shared between callers and the loop. requestAuth and onAuthFinish pass a
 * pay-side authorisation result back through the stored authCallback.
 */
package com.belbevo.sdk.core;

import com.belbevo.sdk.activity.AntiAddictionActivity;
import com.belbevo.sdk.api.ApiRequests;
import com.belbevo.sdk.bean.FcmInfo;
import com.belbevo.sdk.bean.InitData;
import com.belbevo.sdk.bean.LimitInfo;
import com.belbevo.sdk.bean.UserData;
import com.belbevo.sdk.channel.AuthResult;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.util.ApkInstaller;
import com.belbevo.sdk.util.Logger;
import com.belbevo.sdk.util.ResourceUtils;
import com.belbevo.sdk.util.StringUtils;
import com.belbevo.sdk.util.ThreadPoolManager;

import java.util.concurrent.TimeUnit;

public class FcmHeartbeatManager implements Runnable {
    private static final String TAG = FcmHeartbeatManager.class.getSimpleName();

    // 防沉迷检测类型
    public static final int CHECK_INIT = 0;

    /**
     * These check type codes are sent to checkUserStatus: CHECK_INIT (0) by the loop, CHECK_LOGIN
     * by recheckFcm, CHECK_RESUME by onAuthFinish after a non-null result, and CHECK_PAY by
     * AuthEvents.
     */
    public static final int CHECK_LOGIN = 1;

    public static final int CHECK_RESUME = 2;

    public static final int CHECK_PAY = 3;

    /**
     * 是否终止后台线程
     */
    private volatile boolean stopped;

    /**
     * This is the thread that owns the loop. stop() nulls it and start() replaces it, and run()
     * keeps looping only while this still equals the running thread. It is volatile so the loop
     * sees changes made from other threads.
     */
    private volatile Thread heartbeatThread;

    private static volatile FcmHeartbeatManager instance;

    /**
     * Set by requestAuth and cleared inside the UI-thread runnable in onAuthFinish, so a callback
     * that has been delivered is not called again.
     */
    private SimpleCallback<AuthResult> authCallback;


    private FcmHeartbeatManager() {

    }

    /**
     * Double-checked lazy singleton. The volatile instance field makes the fully built object
     * visible to other threads.
     */
    public static FcmHeartbeatManager getInstance() {
        if (instance == null) {
            synchronized (FcmHeartbeatManager.class) {
                if (instance == null) {
                    instance = new FcmHeartbeatManager();
                }
            }
        }
        return instance;
    }

    /**
     * Anti-addiction counts as on only when the init config enables FCM and does not enable
     * convert. For example, enableFcm true with enableConvert true counts as off.
     */
    public boolean isAntiAddictionOn() {
        InitData initData = ConfigManager.getInstance().getInitData(AppHelper.getContext());
        return initData.isEnableFcm() && !initData.isEnableConvert();
    }

    /**
     * The interval is in seconds. The loop's sleep uses it, and so does the delayed start after a
     * one-off type 2 answer.
     */
    private long getHeartbeatInterval() {
        return ConfigManager.getInstance().getInitData(AppHelper.getContext())
                .getIntervalSeconds();
    }

    /**
     * A live, uninterrupted thread means a loop is already running, so no second one is made.
     * stopped is reset first so that either the existing loop or the new one keeps going.
     */
    public void start() {
        Logger.d(TAG, "start() called");
        stopped = false;
        if (heartbeatThread != null
                && heartbeatThread.isAlive()
                && !heartbeatThread.isInterrupted()) {
            Logger.d(TAG, "start: 正在检测心跳, 无需重复");
            return;
        }
        heartbeatThread = new Thread(this);
        heartbeatThread.start();
    }

    /**
     * Sets the flag, interrupts the thread and drops the reference, so the loop condition in run()
     * fails for that thread.
     */
    public void stop() {
        Logger.d(TAG, "stop() called");
        stopped = true;
        if (heartbeatThread != null && heartbeatThread.isAlive()) {
            try {
                heartbeatThread.interrupt();
            } catch (Exception e) {
                Logger.w(TAG, "stop error: ", e);
            }
            heartbeatThread = null;
        }
    }

    @Override
    public void run() {
        // Each round checks login first. Logging out clears any parked FcmInfo and ends the loop.
        // The only wait between rounds is the sleep in the type 2 branch. A thread that start()
        // has replaced ends too, so one loop runs.
        do {
            Logger.d(TAG, "checking FCMHeartbeat...");
            if (isLoggedIn()) {
                ApiRequests.checkUserStatus(CHECK_INIT, true, new Callback<LimitInfo>() {
                    @Override
                    public void onSuccess(LimitInfo result) {
                        onResponse(result);
                    }

                    public void onResponse(LimitInfo response) {
                        // If stop() ran while the request was pending, the answer is ignored, so a
                        // stopped loop neither shows a screen nor sleeps.
                        if (stopped) {
                            Logger.w(TAG, "checkFCMHeartbeat onSuccess: 已取消");
                            return;
                        }

                        // The limited type is saved in UserData before acting on it. checkFcmInfo
                        // later reads this saved value and restarts the loop only when it is 2.
                        UserData userData = ConfigManager.getInstance().getUserData(AppHelper.getContext());
                        userData.setFcmType(response.getLimitedType());
                        ConfigManager.getInstance().save(AppHelper.getContext());

                        // Limited types other than 1, 2 and 3 only update the saved type and have
                        // no other effect here.
                        switch (response.getLimitedType()) {
                            case 1: {
                                // 免认证
                                SdkFacade.getInstance().setFcmInfo(null);
                                stop();
                                break;
                            }

                            case 2: {
                                // 待认证
                                SdkFacade.getInstance().setFcmInfo(null);
                                // For example, an interval of 60 sleeps 60 seconds before the
                                // while condition is tested again.
                                ThreadPoolManager.sleepSeconds(getHeartbeatInterval());
                                break;
                            }

                            case 3: {
                                // 限制
                                handleFcmResponse(response);
                                stop();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(ExError error) {
                        if (stopped) {
                            Logger.w(TAG, "checkFCMHeartbeat onError: 已取消");
                            return;
                        }
                        // An error stops the loop without restarting it, then shows a forced-exit
                        // message built from the error's message and code, with a retry button.
                        stop();
                        FcmInfo info = new FcmInfo();
                        info.setOpenId(ConfigManager.getInstance()
                                .getOpenId(AppHelper.getContext()));
                        info.setMsg(ResourceUtils.getFormattedString(
                                AppHelper.getContext(),
                                "belbevo_check_fcm_error",
                                error.getMsg(),
                                error.getCode()));
                        info.setGuest(false);
                        info.setForceExit(true);
                        info.setRestoreFcm(false);
                        showFcmInfo(info, false, true, false);
                    }
                });

            } else {
                Logger.w(TAG, "checkFCMHeartbeat...未登录...");
                SdkFacade.getInstance().setFcmInfo(null);
                stop();
            }
        } while (!stopped && heartbeatThread == Thread.currentThread());
        Logger.w(TAG, "FCMManager: stopped");
    }

    /**
     * Turns a type 3 answer into a forced-exit FcmInfo with no retry. restoreFcm records whether
     * the app was in the background when the answer came.
     */
    private void handleFcmResponse(LimitInfo limitInfo) {
        FcmInfo info = new FcmInfo();
        info.setOpenId(ConfigManager.getInstance().getOpenId(AppHelper.getContext()));
        info.setMsg(limitInfo.getMsg());
        info.setLimitedType(limitInfo.getLimitedType());
        info.setGuest(limitInfo.isGuest());
        info.setRestoreFcm(!ApkInstaller.isAppForeground(AppHelper.getContext()));
        info.setForceExit(true);
        info.setShowRetry(false);
        showFcmInfo(info, false, false, false);
    }

    /**
     * Both the loop and the one-off checks use this test, which asks ConfigManager whether it
     * holds login info.
     */
    private boolean isLoggedIn() {
        return ConfigManager.getInstance().hasLoginInfo();
    }

    /**
     * 展示防沉迷状态
     *
     * @param info              信息
     * @param isFromSelfPay     是否支付过来的
     * @param showRetry         是否显示重试按钮
     * @param isForceClosable   是否显示关闭按钮
     */
    private void showFcmInfo(FcmInfo info, boolean isFromSelfPay,
                             boolean showRetry, boolean isForceClosable) {
        if (info == null) {
            return;
        }
        boolean isOnForeground = ApkInstaller.isAppForeground(AppHelper.getContext());
        // Pay-triggered requests open the screen even in the background. Any other request opens
        // it only in the foreground, and in that case any stored FcmInfo is cleared.
        if (isFromSelfPay || isOnForeground) {
            SdkFacade.getInstance().setFcmInfo(null);
            AntiAddictionActivity.start(AppHelper.getContext(),
                    isFromSelfPay,
                    info.getMsg(),
                    info.isGuest(),
                    info.isForceExit(),
                    showRetry,
                    isForceClosable);
        } else {
            // In the background the info is kept on SdkFacade with restoreFcm set, instead of
            // opening a screen.
            info.setRestoreFcm(true);
            SdkFacade.getInstance().setFcmInfo(info);
        }
    }


    /**
     * 循环检测验证防沉迷信息
     */
    void resumeHeartbeat() {
        // If anti-addiction is off or the user is logged out, any loop is stopped and stored
        // FcmInfo is cleared. Otherwise start() either creates the loop or leaves a running one
        // alone.
        if (!isAntiAddictionOn() || !isLoggedIn()) {
            Logger.w(TAG, "checkFCMHeartbeat: 防沉迷未开启或未登录");
            stop();
            SdkFacade.getInstance().setFcmInfo(null);
            return;
        }

        start();
    }

    /**
     * 检测防沉迷信息
     *
     * @param info fcm信息, 可能为null
     */
    void checkFcmInfo(FcmInfo info) {
        // With no stored info, the loop restarts only when anti-addiction is on, the saved user
        // has an open ID or a token, and the last saved limited type is 2. For example, a saved
        // type of 1 or 3 leaves the loop stopped.
        if (info == null) {
            if (!isAntiAddictionOn()) {
                return;
            }
            UserData userData = ConfigManager.getInstance().getUserData(AppHelper.getContext());
            if (userData == null
                    || StringUtils.isAllEmpty(new CharSequence[]{userData.getOpenId(), userData.getToken()})
                    || userData.getFcmType() != 2) {
                Logger.d(TAG, "checkFCMInfo: 未登录或无限制");
                return;
            }
            Logger.d(TAG, "checkFCMInfo: 开始/恢复心跳");
            start();
            return;
        }
        // With stored info, the action follows its limited type. Type 1 stops the loop. Type 2
        // restarts it and clears the info when anti-addiction is on. Type 3 tries to show it
        // again, which stores it again if the app is still in the background.
        switch (info.getLimitedType()) {
            case 1:
                stop();
                break;
            case 2:
                if (isAntiAddictionOn()) {
                    start();
                    SdkFacade.getInstance().setFcmInfo(null);
                }
                break;
            case 3:
                showFcmInfo(info, false, false, false);
                break;
        }
    }

    void recheckFcm() {
        requestFcmCheck(CHECK_LOGIN);
    }

    /**
     * 请求防沉迷检测
     *
     * @param checkType  请求防沉迷的类型
     */
    void requestFcmCheck(int checkType) {
        if (!isAntiAddictionOn() || !isLoggedIn()) {
            return;
        }
        // Any running loop is stopped first, so this one-off answer alone decides whether the loop
        // restarts.
        stop();

        ApiRequests.checkUserStatus(checkType, false, new Callback<LimitInfo>() {
            @Override
            public void onSuccess(LimitInfo result) {
                onResponse(result);
            }

            public void onResponse(LimitInfo response) {
                // Unlike the loop's callback, this one has no stopped check, so the answer is
                // acted on even if stop() ran meanwhile.
                UserData userData = ConfigManager.getInstance().getUserData(AppHelper.getContext());
                userData.setFcmType(response.getLimitedType());
                ConfigManager.getInstance().save(AppHelper.getContext());
                switch (response.getLimitedType()) {
                    case 1: {
                        // 免认证
                        SdkFacade.getInstance().setFcmInfo(null);
                        stop();
                        break;
                    }

                    case 2: {
                        // 待认证
                        SdkFacade.getInstance().setFcmInfo(null);
                        // Login is checked again when the answer arrives. If the user is still
                        // logged in, start() runs one interval later, for example 60 seconds for
                        // an interval of 60.
                        if (isLoggedIn()) {
                            // 间隔时间后开始心跳
                            ThreadPoolManager.runAfterDelay(new Runnable() {
                                @Override
                                public void run() {
                                    start();
                                }
                            }, getHeartbeatInterval(), TimeUnit.SECONDS);
                        } else {
                            Logger.d(TAG, "checkFcm NONE_CURRENT: 未登录");
                        }
                        break;
                    }

                    case 3: {
                        // 限制
                        handleFcmResponse(response);
                        stop();
                        break;
                    }
                }
            }

            @Override
            public void onError(ExError error) {
                // Errors are handled as in the loop's callback: the loop stays stopped and a
                // retryable forced-exit message is shown.
                stop();
                FcmInfo info = new FcmInfo();
                info.setOpenId(ConfigManager.getInstance()
                        .getOpenId(AppHelper.getContext()));
                info.setMsg(ResourceUtils.getFormattedString(
                        AppHelper.getContext(),
                        "belbevo_check_fcm_error",
                        error.getMsg(),
                        error.getCode()));
                info.setGuest(false);
                info.setForceExit(true);
                info.setRestoreFcm(false);
                showFcmInfo(info, false, true, false);
            }
        });
    }

    // ===========================防沉迷认证支付相关===========================
    /**
     * 发起防沉迷认证
     *
     * @param message           提示消息
     * @param authCallback      回调
     */
    public void requestAuth(String message, SimpleCallback<AuthResult> authCallback) {
        // Stops the loop, keeps the callback for onAuthFinish, and opens the screen with
        // isFromSelfPay true, so it appears even in the background. The screen can be closed and
        // does not force an exit.
        stop();
        this.authCallback = authCallback;
        UserData userData = ConfigManager.getInstance().getUserData(AppHelper.getContext());
        FcmInfo info = new FcmInfo();
        info.setOpenId(userData.getOpenId());
        info.setMsg(message);
        info.setGuest(userData.isGuest());
        info.setRestoreFcm(false);
        info.setForceExit(false);
        showFcmInfo(info, true, false, true);
    }

    /**
     * 防沉迷认证完成, 回调给接入游戏
     *
     * @param result   认证结果
     * @param isFromSelfPay 是否支付过来的
     */
    public void onAuthFinish(final AuthResult result, boolean isFromSelfPay) {
        Logger.d(TAG, "onAuthFinish: result: " + result
                + ", fromPay: " + isFromSelfPay);
        // A pay-side result goes to the stored callback on the UI thread, and the runnable clears
        // the callback after calling it.
        if (isFromSelfPay) {
            if (authCallback != null) {
                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        authCallback.callback(result);
                        authCallback = null;
                    }
                });
            }
        } else {
            // A null result resumes the loop if that is still allowed. Any other result starts a
            // one-off check of type CHECK_RESUME.
            if (result == null) {
                resumeHeartbeat();
            } else {
                requestFcmCheck(CHECK_RESUME);
            }
        }
    }

}
