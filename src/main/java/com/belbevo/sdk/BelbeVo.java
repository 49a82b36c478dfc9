/*
 * Public entry point of the SDK: one lazily created object implementing ICp, whose methods each
 * pass the same arguments to a delegate taken from SdkFacade on first use. Most calls first write
 * a debug line with their arguments through Logger. getTpUid, getAppId and isBonusPointsEnabled
 * instead log after the delegate answers, so the line includes the result. The id, version and
 * permission methods forward without logging. The only state kept here is the singleton and the
 * cached delegate, so any ordering between calls is decided by the delegate.
 */
package com.belbevo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belbevo.sdk.core.SdkFacade;
import com.belbevo.sdk.open.BonusConfig;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.CollectInfo;
import com.belbevo.sdk.open.ExitListener;
import com.belbevo.sdk.open.ICp;
import com.belbevo.sdk.open.InitConfig;
import com.belbevo.sdk.open.InitListener;
import com.belbevo.sdk.open.LoginListener;
import com.belbevo.sdk.open.PayConfig;
import com.belbevo.sdk.open.PayListener;
import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.util.Logger;
import com.belbevo.sdk.util.permission.IMultiplePermissionsRequestCallback;
import com.belbevo.sdk.util.permission.IPermissionRequestCallback;
import com.belbevo.sdk.util.permission.PermissionOps;

import java.util.Arrays;
import java.util.List;

/**
 * sdk对外开放的接口
 */
public class BelbeVo implements ICp {
    /**
     * Tag for every debug line written by log(); being protected, it can also be used by other
     * classes in this package.
     */
    protected static final String TAG = "BelbeVoSDK";
    /**
     * Volatile, so a thread that reads a non-null value in getInstance's unsynchronized first
     * check sees a fully constructed object.
     */
    private static volatile BelbeVo instance;
    /**
     * Filled on first use by getDelegate and reused afterwards; every ICp method of this class
     * sends its work here.
     */
    private ICp delegate;
    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private BelbeVo() {

    }

    /**
     * Double-checked locking: once the object exists it is returned without taking the lock, and
     * only the first callers synchronize on the class.
     */
    public static BelbeVo getInstance() {
        if (instance == null) {
            synchronized (BelbeVo.class) {
                // Checked again under the lock because two threads can both pass the outer check;
                // without this check the second thread would replace the first thread's object.
                if (instance == null) {
                    instance = new BelbeVo();
                }
            }
        }
        return instance;
    }

    /**
     * Asks SdkFacade for its instance on the first call and caches it in delegate, so the facade
     * is not touched until some SDK method is used.
     */
    private ICp getDelegate() {
        if (delegate == null) {
            delegate = SdkFacade.getInstance();
        }
        return delegate;
    }

    @Override
    public void init(Activity context, InitConfig config, InitListener listener) {
        // The line is built by string concatenation, so a null argument prints as "null" and the
        // config and listener print through their toString. It is written before forwarding, so
        // the call shows in the log even if the delegate throws.
        log("init: activity: "+context + ", config: "+config +", listener:" + listener);
        getDelegate().init(context, config, listener);
    }

    @Override
    public void login(Activity context, LoginListener listener) {
        log("login: activity: "+context +", listener:" + listener);
        getDelegate().login(context, listener);
    }

    @Override
    public void pay(Activity context, PayConfig config, PayListener listener) {
        log("pay: activity: "+context + ", config: "+config +", listener:" + listener);
        // This method returns nothing, so any payment result has to come back through the listener
        // handed to the delegate.
        getDelegate().pay(context, config, listener);
    }

    @Override
    public void collectData(Activity context, CollectInfo info) {
        log("collectData: activity: "+context +", info:" + info);
        getDelegate().collectData(context, info);
    }

    @Override
    public boolean isUserCenterAvailable(Context context) {
        log("isUserCenterAvailable: ctx: "+context);
        // Returns the delegate's answer as is; the log line shows only the context, not the
        // result.
        return getDelegate().isUserCenterAvailable(context);
    }

    @Override
    public void showUserCenter(Activity context) {
        log("showUserCenter: activity: "+context);
        getDelegate().showUserCenter(context);
    }

    @Override
    public boolean isSwitchAccountAvailable(Context context) {
        log("isSwitchAccountAvailable: ctx: "+context);
        return getDelegate().isSwitchAccountAvailable(context);
    }

    @Override
    public void switchAccount(Activity context) {
        log("switchAccount: activity: "+context);
        getDelegate().switchAccount(context);
    }

    @Override
    public void showExit(Activity context, ExitListener listener) {
        log("showExit: activity: "+context +", listener: "+listener);
        getDelegate().showExit(context, listener);
    }

    @Override
    public void releaseSDK(Activity context) {
        log("releaseSDK: activity: "+context);
        getDelegate().releaseSDK(context);
    }

    @Override
    public int getTpUid() {
        // Unlike the void calls, the value is fetched first and logged afterwards, so the log
        // shows what the delegate returned.
        int channelId = getDelegate().getTpUid();
        log("getTpUid: "+channelId);
        return channelId;
    }

    @Override
    public String getAppId() {
        String appId = getDelegate().getAppId();
        log("getAppId: "+appId);
        return appId;
    }

    /**
     * From here to getSdkSubVersion the getters forward without a log line, so their values never
     * appear in this class's debug output.
     */
    @Override
    public String getPacketId() {
        return getDelegate().getPacketId();
    }

    @Override
    public String getAndroidId() {
        return getDelegate().getAndroidId();
    }

    @Override
    public String getOAID() {
        return getDelegate().getOAID();
    }

    @Override
    public String getSdkUUID() {
        return getDelegate().getSdkUUID();
    }

    @Override
    public int getSdkVersionCode() {
        return getDelegate().getSdkVersionCode();
    }

    @Override
    public String getSdkVersionName() {
        return getDelegate().getSdkVersionName();
    }

    @Override
    public String getSdkSubVersion() {
        return getDelegate().getSdkSubVersion();
    }

    /**
     * The permission calls also skip logging; the PermissionOps values and the callbacks pass to
     * the delegate untouched.
     */
    @Override
    public void requestPermission(Activity activity, PermissionOps ops, IPermissionRequestCallback callback) {
        getDelegate().requestPermission(activity, ops, callback);
    }

    @Override
    public void requestPermissions(Activity activity, List<PermissionOps> opsList, IMultiplePermissionsRequestCallback callback) {
        getDelegate().requestPermissions(activity, opsList, callback);
    }

    @Override
    public boolean isPermissionGranted(Context context, String permission) {
        return getDelegate().isPermissionGranted(context, permission);
    }

    @Override
    public void onCreate(Activity activity) {
        // Each lifecycle hook logs the activity and forwards it. This class does nothing with the
        // event itself, so the delegate learns of an activity event only if the host calls the
        // matching method here.
        log("onCreate: activity: "+activity);
        getDelegate().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        log("onStart: activity: "+activity);
        getDelegate().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        log("onRestart: activity: "+activity);
        getDelegate().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        log("onResume: activity: "+activity);
        getDelegate().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        log("onPause: activity: "+activity);
        getDelegate().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        log("onStop: activity: "+activity);
        getDelegate().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        log("onDestroy: activity: "+activity);
        getDelegate().onDestroy(activity);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        log("onWindowFocusChanged: activity: "+activity+", hasFocus: "+hasFocus);
        getDelegate().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        log("onNewIntent: activity: "+activity +", intent: "+intent);
        getDelegate().onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are logged as plain ints and passed on unchanged with the
        // Intent.
        log("onActivityResult: activity: "+activity+", requestCode: "+requestCode+", resultCode: "+resultCode+", data: "+data);
        getDelegate().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Arrays.toString prints the array contents, for example [android.permission.CAMERA] and
        // [0], instead of the array's identity; a null array prints "null".
        log("onRequestPermissionsResult: activity: "+activity+", requestCode: "+requestCode+", permissions: "+ Arrays.toString(permissions)+", grantResults: "+Arrays.toString(grantResults));
        getDelegate().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        log("onSaveInstanceState: activity: "+activity+", outState: "+outState);
        getDelegate().onSaveInstanceState(activity, outState);
    }

    /**
     * 积分墙相关接口
     */
    @Override
    public boolean isBonusPointsEnabled(Context context) {
        // The flag is read from the delegate before logging, so the line records both the context
        // and the answer returned.
        boolean enable = getDelegate().isBonusPointsEnabled(context);
        log("isBonusPointsEnabled: ctx: "+context+", enable: "+enable);
        return enable;
    }

    @Override
    public void showBonusPoints(Activity activity, BonusConfig config) {
        log("showBonusPoints: activity: "+activity+", config: "+config);
        getDelegate().showBonusPoints(activity, config);
    }

    /**
     * 通用接口
     */
    @Override
    public void commonApi1(Context context, Object... args) {
        // The commonApi methods carry untyped arguments straight through. Arrays.toString shows
        // each element, so args 1 and "a" log as [1, a], and a call with no varargs logs [].
        log("commonApi1: Context: "+context+", args: " + Arrays.toString(args));
        getDelegate().commonApi1(context, args);
    }

    @Override
    public void commonApi2(Context context, Object... args) {
        log("commonApi2: Context: "+context+", args: " + Arrays.toString(args));
        getDelegate().commonApi2(context, args);
    }

    @Override
    public Object commonApi3(Context context, Object... args) {
        log("commonApi3: Context: "+context+", args: " + Arrays.toString(args));
        // commonApi3 and commonApi4 return the delegate's Object as is; this class neither casts
        // nor checks it.
        return getDelegate().commonApi3(context, args);
    }

    @Override
    public Object commonApi4(Context context, Object... args) {
        log("commonApi4: Context: "+context+", args: " + Arrays.toString(args));
        return getDelegate().commonApi4(context, args);
    }

    @Override
    public <T> void commonApi5(Context context, SimpleCallback<T> callback, Object... args) {
        log("commonApi5: Context: "+context+", callback: "+callback+", args: " + Arrays.toString(args));
        // commonApi5 and commonApi6 differ only in the callback type (SimpleCallback or Callback);
        // the callback is logged through its toString and handed on unchanged.
        getDelegate().commonApi5(context, callback, args);
    }

    @Override
    public <T> void commonApi6(Context context, Callback<T> callback, Object... args) {
        log("commonApi6: Context: "+context+", callback: "+callback+", args: " + Arrays.toString(args));
        getDelegate().commonApi6(context, callback, args);
    }

    /**
     * Single sink for this class's debug lines, all under TAG; whether a line is printed is up to
     * Logger.d.
     */
    private void log(String msg) {
        Logger.d(TAG, msg);
    }
}
