package com.belbevo.sdk.channel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.PermissionRequester;
import com.belbevo.sdk.core.SdkFacade;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.ui.view.LoadingDialogManager;
import com.belbevo.sdk.ui.view.SDKDialog;
import com.belbevo.sdk.util.ApkInstaller;
import com.belbevo.sdk.util.ToastUtils;
import com.belbevo.sdk.util.permission.IMultiplePermissionsRequestCallback;
import com.belbevo.sdk.util.permission.IPermissionRequestCallback;
import com.belbevo.sdk.util.permission.PermissionHelper;
import com.belbevo.sdk.util.permission.PermissionOps;

import java.util.List;
import java.util.Map;

/**
 *  渠道工具类
 */
public final class ChannelUtil {

    /**
     * Static helpers only; never instantiated.
     */
    private ChannelUtil() {
    }


    /* ===================================== 上下文相关 ===================================== */

    /**
     * 取得全局Context
     * @return 全局Context
     */
    public static Context getContext(){
        // This is the application-wide context from AppHelper, usable where no Activity is at
        // hand.
        return AppHelper.getContext();
    }

    /**
     * 在UI线程运行
     * @param runnable  Runnable
     */
    public static void runOnUiThread(Runnable runnable){
        AppHelper.runOnUiThread(runnable);
    }

    /**
     * 在UI线程运行
     * @param runnable  Runnable
     * @param delayMillis   延迟执行的时间
     */
    public static void runOnUiThread(Runnable runnable, long delayMillis){
        AppHelper.runOnUiThread(runnable, delayMillis);
    }

    /**
     * 启动Activity
     * @param context  Context
     * @param cls   要启动的Activity对象
     * @param isNewTask 是否是一个新的任务
     */
    public static void startActivity(Context context, Class<?> cls, boolean isNewTask){
        // The overloads without isNewTask pass false.
        AppHelper.startActivity(context, cls, isNewTask);
    }

    /**
     * 启动Activity
     * @param context  Context
     * @param cls   要启动的Activity对象
     */
    public static void startActivity(Context context, Class<?> cls){
        startActivity(context, cls, false);
    }

    /**
     * 启动Activity
     * @param context  Context
     * @param intent  Intent
     */
    public static void startActivity(Context context, Intent intent){
        startActivity(context, intent, false);
    }

    /**
     * 启动Activity
     * @param context  Context
     * @param intent  Intent
     * @param isNewTask 是否是一个新的任务
     */
    public static void startActivity(Context context, Intent intent, boolean isNewTask){
        AppHelper.startActivity(context, intent, isNewTask);
    }

    /**
     * 启动Activity并返回结果
     * @param act Activity对象
     * @param intent  Intent
     * @param requestCode   请求返回码
     */
    public static void startActivityForResult(Activity act, Intent intent, int requestCode){
        // The result returns to act's onActivityResult with the same requestCode.
        AppHelper.startActivityForResult(act, intent, requestCode);
    }

    /**
     * 强制退出App
     * @param context   Context
     */
    public static void forceExit(Context context) {
        ApkInstaller.exitApp(context);
    }


    /* ===================================== App相关 ===================================== */

    /**
     * 获取App版本号
     * @param context   Context
     * @return App的版本
     */
    public static long getAppVersionCode(Context context) {
        return ApkInstaller.getAppVersionCode(context);
    }

    /**
     * 获取App版本名称
     * @param context   Context
     * @return App的版本名称
     */
    public static String getAppVersionName(Context context) {
        return ApkInstaller.getAppVersionName(context);
    }


    /* ===================================== 加载等待框 ===================================== */

    public static void showLoading(Activity activity, String message){
        // Uses the shared LoadingDialogManager instance, which is the same one hideLoading hides.
        LoadingDialogManager.getInstance().show(activity);
    }

    public static void hideLoading(){
        LoadingDialogManager.getInstance().hide();
    }

    /* ===================================== 权限相关 ===================================== */

    /**
     * 检查是否已经授予权限
     * @param context   Context
     * @param permission    权限名 android.Manifest.permission
     * @return  是否已授予权限
     */
    public static boolean isPermissionGranted(Context context, String permission){
        // permission is a name from android.Manifest.permission.
        return PermissionHelper.isPermissionGranted(context, permission);
    }

    /**
     * 请求权限
     * @param context   Context
     * @param ops   用权限列表
     * @param callback  请求权限回调函数
     */
    public static void requestPermission(Context context, PermissionOps ops, IPermissionRequestCallback callback){
        // The outcome arrives through callback, not as a return value.
        PermissionHelper.getInstance().requestPermission(context, ops, callback);
    }

    /**
     * 请求权限
     * @param context   Context
     * @param opsList   多个权限列表
     * @param callback  请求多个权限回调函数
     */
    public static void requestPermissions(
            Context context, List<PermissionOps> opsList, IMultiplePermissionsRequestCallback callback){
        // Several permission groups are requested in one call and reported to one callback.
        PermissionHelper.getInstance().requestPermissions(context, opsList, callback);
    }

    /**
     * 请求存储权限
     * @param context   Context
     * @param isNecessary 是否必需
     * @param forceRequest 是否强制请求
     * @param callback 权限回调函数
     */
    public static void requestStoragePermission(Context context, boolean isNecessary, boolean forceRequest, SimpleCallback<Boolean> callback){
        // The isNecessary and forceRequest flags are passed on unchanged; the grant result arrives
        // as a Boolean through callback.
        PermissionRequester.requestStoragePermission(context, isNecessary, forceRequest, callback);
    }

    /* ===================================== 对话框相关 ===================================== */

    /**
     * 显示单个按钮对话框
     * @param activity  Activity对象
     * @param title     标题
     * @param content   内容
     * @param btnName   按钮名称
     * @param onClickListener   点击的监听事件
     */
    public static void showOneBtnDialog(Activity activity, String title, CharSequence content, String btnName,
                                        DialogInterface.OnClickListener onClickListener) {
        SDKDialog.showTitledButtonDialog(activity, title, content, btnName, onClickListener);
    }

    /**
     * 显示两个按钮对话框
     * @param activity  Activity对象
     * @param title     标题
     * @param content   内容
     * @param btnName1   按钮名称1
     * @param onClickListener1   点击的监听事件1
     * @param btnName2   按钮名称2
     * @param onClickListener2   点击的监听事件2
     */
    public static void showTwoBtnDialog(Activity activity, String title, CharSequence content,
                                        String btnName1, DialogInterface.OnClickListener onClickListener1,
                                        String btnName2, DialogInterface.OnClickListener onClickListener2) {
        SDKDialog.showTitledDualDialog(activity, title, content, btnName1, onClickListener1, btnName2, onClickListener2);
    }


    /* ===================================== 初始化时传递的数据 ===================================== */

    /**
     * 返回SDK版本
     * @return 当前SDK的版本号
     */
    public static long getSdkVersionCode() {
        // A fixed constant, not read from config or the manifest.
        return 120L;
    }

    /**
     * 返回SDK子版本
     * @return 当前SDK的子版本
     */
    public static String getSdkSubVersion() {
        // A fixed string, not read from config.
        return "202101212011";
    }

    /**
     * 取得游戏appId
     * @return 游戏appId
     */
    public static String getAppId() {
        // Reads the init config with the global context; getPacketId uses the caller's context
        // instead.
        return ConfigManager.getInstance().getGlobalData(AppHelper.getContext()).getAppId();
    }

    /**
     * 取得游戏分包id
     * @param context   Context
     * @return 分包id
     */
    public static String getPacketId(Context context) {
        return ConfigManager.getInstance().getGlobalData(context).getPacketId();
    }

    /**
     * 取得oaid (移动标识)
     * @param context   Context
     * @return oaid
     */
    public static String getOAID(Context context) {
        return AppHelper.getOAID();
    }


    /* ===================================== 登录后传递的数据 ===================================== */

    /** 登陆的用户id */
    public static String getOpenId(Context context) {
        // Read from the stored user data in ConfigManager, so it only holds a value after login.
        return ConfigManager.getInstance().getUserData(context).getOpenId();
    }

    /** 登陆后返回的token */
    public static String getToken() {
        return ConfigManager.getInstance().getUserData(AppHelper.getContext()).getToken();
    }

    /**
     * 是否开启防沉迷
     * @param context   Context
     * @return  是否开启了防沉迷功能
     */
    public static boolean isAntiAddictionEnabled(Context context){
        // Read from the SDK config, not the init config.
        return ConfigManager.getInstance().getInitData(context).isEnableFcm();
    }

    /** 获取游戏主页地址*/
    public static String getGameUrl(){
        return ConfigManager.getInstance().getInitData(AppHelper.getContext()).getGameUrl();
    }

    /**
     * 显示提示
     * @param context Context
     * @param message  提示内容
     * @param isLongTime    是否是长时间显示
     */
    public static void showToast(Context context, String message, boolean isLongTime){
        ToastUtils.show(context, message, isLongTime);
    }

    /**
     * 是否是纵向屏
     * @return true 纵向屏 false 横向屏
     */
    public static boolean isPortrait(Context context){
        return AppHelper.isPortrait(context);
    }
    
    /** 统一登陆接口 */
    public static void doUnionLogin(Activity activity, ChannelUserInfo userInfo, final UnionLoginListener callback) {
    	// The login outcome is delivered to callback.
    	SdkFacade.getInstance().doUnionLogin(activity, userInfo, callback);
	}

    /**
     * 查询腾讯余额
     * @param server 服务器
     * @param wxqq 微信/QQ类型
     * @param zoneId 区服id
     * @param txOpenId 腾讯openId
     * @param pf pf
     * @param pfKey pfKey
     * @param payToken 支付口令
     * @param openKey openKey
     * @param extra 其它参数
     * @param callback 余额查询结果回调:TxBalance
     */
    public static void queryTxBalance(int server, int wxqq, int zoneId, String txOpenId, String pf, String pfKey,
                              String payToken, String openKey, Map<String, Object> extra, final Callback<TxBalance> callback) {
        // All arguments go to SdkFacade unchanged; the balance comes back as text inside
        // TxBalance.
        SdkFacade.getInstance().queryTxBalance(server, wxqq, zoneId, txOpenId, pf, pfKey, payToken, openKey, extra, callback);
    }

    /**
     * 提交腾讯支付结果
     * @param server 服务器
     * @param wxqq 微信/QQ类型
     * @param zoneId 区服id
     * @param txOpenId 腾讯openId
     * @param pf pf
     * @param pfKey pfKey
     * @param payToken 支付口令
     * @param openKey openKey
     * @param sdkOrder SDK订单号
     * @param amount 金额
     * @param payType 支付类型
     * @param extra 其它参数
     * @param callback 上报结果回调
     */
    public static void submitTxPayResult(int server, int wxqq, int zoneId, String txOpenId, String pf, String pfKey,
                              String payToken, String openKey, String sdkOrder, String amount, int payType, Map<String, Object> extra, final Callback<Void> callback) {
        // The amount is passed as a string, and payType and extra are forwarded as given.
        SdkFacade.getInstance().submitTxPayResult(server, wxqq, zoneId, txOpenId, pf, pfKey, payToken, openKey, sdkOrder, amount, payType, extra, callback);
    }

    /**
     * 提交华为支付结果
     * @param sdkOrder  SDK的订单信息
     * @param amount 金额
     * @param iapDataJsonStr 华为执行支付时返回的json字符串
     * @param signature 华为执行支付时返回的签名
     * @param extra 其它参数
     * @param callback  上报结果回调
     */
    public static void submitHuaweiPayResult(String sdkOrder, String amount,
                                             String iapDataJsonStr, String signature,
                                             Map<String, Object> extra, Callback<Void> callback) {
        // The payment JSON and signature are forwarded exactly as received.
        SdkFacade.getInstance().submitHuaweiPayResult(sdkOrder, amount, iapDataJsonStr, signature, extra, callback);
    }

    /**
     * 检查订单结果
     * @param sdkOrder SDK订单号
     * @param callback 执行结果回调，返回值详看 OrderResult.RESULT_CODE_***
     */
    public static void checkOrderResult(String sdkOrder, Callback<OrderResult> callback){
        // Defaults to 2 retries with 180 seconds between queries, which is three minutes apart.
        checkOrderResult(sdkOrder, 2, 180, callback);
    }

    /**
     * 检查订单结果
     * @param sdkOrder SDK订单号
     * @param maxRetryTimes 最大重试查询次数
     * @param intervalSeconds 查询间隔时间(单位:秒)
     * @param callback 执行结果回调，返回值详看 OrderResult.RESULT_CODE_***
     */
    public static void checkOrderResult(String sdkOrder, int maxRetryTimes, int intervalSeconds, Callback<OrderResult> callback){
        // The callback gets an OrderResult; needRetry() on it is true for WAITING, FAIL and any
        // unknown code.
        SdkFacade.getInstance().checkOrderResult(sdkOrder, maxRetryTimes, intervalSeconds, callback);
    }
}
