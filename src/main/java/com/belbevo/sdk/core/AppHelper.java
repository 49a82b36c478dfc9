/*
 * Keeps the application context and a lazily created main-thread Handler, and uses them to run
 * work, start activities and request results on the UI thread from any thread. Several lookups
 * prefer a local file read through FileUtils over a configured value: app id, init key, packet id
 * and debug mode. Identifiers are cached in static fields backed by PrefsUtils: the OAID and
 * device id in memory and prefs, and the SDK UUID in prefs and, with storage permission, in a
 * file. initialize or setContext must run before getContext-based helpers such as
 * showDataTestToast, getSdkUUID or generateDeviceId.
 */
package com.belbevo.sdk.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belbevo.sdk.bean.GlobalData;
import com.belbevo.sdk.convert.ChannelAccount;
import com.belbevo.sdk.ui.view.SDKDialog;
import com.belbevo.sdk.util.ApkInstaller;
import com.belbevo.sdk.util.CryptoUtils;
import com.belbevo.sdk.util.DeviceUtils;
import com.belbevo.sdk.util.FileUtils;
import com.belbevo.sdk.util.Logger;
import com.belbevo.sdk.util.NetworkUtils;
import com.belbevo.sdk.util.PhoneUtils;
import com.belbevo.sdk.util.PrefsUtils;
import com.belbevo.sdk.util.ResourceUtils;
import com.belbevo.sdk.util.StringUtils;
import com.belbevo.sdk.util.ToastUtils;
import com.belbevo.sdk.util.permission.PermissionHelper;

import java.util.UUID;

/**
 * 一些公用数据
 */
public class AppHelper {

    /**
     * Application-wide context; stays null until setContext runs.
     */
    private static Context appContext;

    private AppHelper() {}

    /**
     * 初始化
     */
    public static void initialize(Context context) {
        // The context is stored before the logger and module registry are initialised, so
        // getContext already returns it while they start.
        setContext(context);
        Logger.init(context);

        ModuleRegistry.getInstance().init(context);
    }

    /**
     * 设置Application context
     * @param context
     */
    public static void setContext(Context context) {
        // Only the application context is kept, so an Activity passed in is not retained by this
        // static field.
        appContext = context.getApplicationContext();
    }

    /**
     * 获取应用全局上下文
     * @return
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * Created on the first getMainHandler call and reused after; it is bound to the main looper,
     * so every post runs on the UI thread.
     */
    private static Handler mainHandler;

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * 在UI线程执行
     * @param runnable
     */
    public static void runOnUiThread(Runnable runnable) {
        // A null runnable is ignored. On the main thread the runnable runs at once, before this
        // method returns; otherwise it is queued and runs later.
        if (runnable == null) {
            return;
        }
        if (ApkInstaller.isMainThread()) {
            runnable.run();
            return;
        }
        getMainHandler().post(runnable);
    }

    /**
     * Unlike the one-argument form, this always posts, even from the main thread, so the runnable
     * never runs inline.
     */
    public static void runOnUiThread(Runnable runnable, long delay) {
        if (runnable == null) {
            return;
        }
        getMainHandler().postDelayed(runnable, delay);
    }

    /**
     * 拨号
     * @param context
     * @param phoneNum
     */
    public static void dialPhone(final Context context, String phoneNum) {
        // Dialling goes through the application context; without a SIM card only a toast is shown.
        if (DeviceUtils.hasSimCard(context.getApplicationContext())) {
            PhoneUtils.callPhone(context.getApplicationContext(), phoneNum);
        } else {
            ToastUtils.show(context.getApplicationContext(), "请插入SIM卡");
        }
    }

    public static void showLabelToast(final Context context, String label, String message) {
        // The label is copied under the name "ewlabel", with an empty label copied as "". A toast
        // appears only when message is non-empty.
        StringUtils.copyText(context.getApplicationContext(), "ewlabel", StringUtils.isEmpty(label) ? "" : label);
        if (!StringUtils.isEmpty(message)) {
            ToastUtils.show(context.getApplicationContext(), message);
        }
    }

    /**
     * 打开下载链接
     *
     * @param activity
     * @param downloadUrl
     */
    public static void openDownloadUrl(final Activity activity, final String downloadUrl) {
        // Null or finishing activities are skipped so no dialog is attached to a dead window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // On a mobile network the URL opens only from the confirm button, and cancel just
        // dismisses. On any other network it opens at once.
        if (NetworkUtils.isMobile(activity)) {
            String contentText = ResourceUtils.getString(activity, "belbevo_download_by_mobile_network");
            String btn1Text = ResourceUtils.getString(activity, "belbevo_sure");
            String btn2Text = ResourceUtils.getString(activity, "belbevo_cancel");
            SDKDialog.showLeftRightDialog(activity, contentText, btn1Text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ApkInstaller.openUrl(activity, downloadUrl);
                    dialog.dismiss();
                }
            }, btn2Text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            ApkInstaller.openUrl(activity, downloadUrl);
        }
    }

    public static void startActivity(final Context context, Class<?> clazz, final boolean newTask) {
        final Intent intent = new Intent(context, clazz);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting from a non-Activity context, so
        // the flag is added then, or whenever newTask is true.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Off the main thread the launch is posted, so it happens after this method has returned.
        if (ApkInstaller.isMainThread()) {
            context.startActivity(intent);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Defaults to newTask false; the flag is still added for non-Activity contexts.
     */
    public static void startActivity(final Context context, Class<?> clazz) {
        startActivity(context, clazz, false);
    }

    public static void startActivity(final Context context, final Intent intent) {
        startActivity(context, intent, false);
    }

    public static void startActivity(final Context context, final Intent intent, final boolean newTask) {
        // The flag is added to the caller's own Intent object, so the caller sees the change.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (ApkInstaller.isMainThread()) {
            context.startActivity(intent);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * 在主线程中启动Activity并等待结果
     *
     * @param activity    发起者
     * @param intent
     * @param requestCode
     */
    public static void startActivityForResult(final Activity activity, final Intent intent, final int requestCode) {
        // The result is delivered to this activity's onActivityResult with the same requestCode,
        // whether the call ran inline or was posted.
        if (ApkInstaller.isMainThread()) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    activity.startActivityForResult(intent, requestCode);
                }
            });
        }
    }

    /**
     * 通过Fragment在主线程中启动Activity并等待结果
     *
     * @param fragment    发起者
     * @param intent
     * @param requestCode
     */
    public static void startFragmentForResult(final Fragment fragment, final Intent intent, final int requestCode) {
        // Same main-thread routing as startActivityForResult, but the result goes to the fragment.
        if (ApkInstaller.isMainThread()) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    fragment.startActivityForResult(intent, requestCode);
                }
            });
        }
    }

    /**
     * 是否是竖屏
     *
     * @param context
     * @return
     */
    public static boolean isPortrait(Context context) {
        // Reads the orientation from ConfigManager's GlobalData; 2 is the portrait code returned
        // by getOrientation.
        return ConfigManager.getInstance().getGlobalData(context).getScreenOrientation() == 2;
    }

    /**
     * 获取屏幕方向
     *
     * @param context
     * @return 2-竖屏，其他情况为1
     */
    public static int getOrientation(Context context) {
        // Example: "sensorPortrait" lowercases to "sensorportrait", which contains "portrait",
        // giving 2. "landscape", null or "" give 1.
        String screenOrientation = SdkConfigs.load(context).getScreenOrientation();
        //竖屏：portrait
        if (StringUtils.isEmpty(screenOrientation)) {
            //默认横屏
            return 1;
        }
        return screenOrientation.toLowerCase().contains("portrait") ? 2 : 1;
    }

    /**
     * 判断Activity实例是否存活
     *
     * @param activity 要判断的实例
     * @return true没有释放
     */
    public static boolean isActivityAlive(Activity activity) {
        // isDestroyed exists only from API 17, so older devices are checked only for null and
        // finishing.
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    /**
     * 获取当前游戏的appId及key
     * @param context
     * @return
     */
    public static String getAppKey(Context context) {
        GlobalData globalData = ConfigManager.getInstance().getGlobalData(context);
        // Example: appId "100" and init key "abc" give md5("100|abc"). A null part is formatted as
        // "null".
        String appKeyString = String.format("%s|%s", globalData.getAppId(), globalData.getInitKey());
        return CryptoUtils.md5(appKeyString);
    }

    /**
     * 读取本地的 app id 文件
     *
     * @param context
     * @param configAppId
     * @return
     */
    public static String resolveAppId(Context context, String configAppId) {
        String path = "belbevo/dy_app_id";

        // Non-empty file content overrides the configured value; an empty or missing file falls
        // back to configAppId.
        String fileAppId = readLocalFile(context, path);
        if (!TextUtils.isEmpty(fileAppId)) {
            return fileAppId;
        }

        return configAppId;
    }

    /**
     * 读取本地的 init key 文件
     *
     * @param context
     * @param configAppKey
     * @return
     */
    public static String resolveInitKey(Context context, String configAppKey) {
        String path = "belbevo/dy_init_key";

        // Same precedence as resolveAppId: the file wins when non-empty.
        String fileAppKey = readLocalFile(context, path);
        if (!TextUtils.isEmpty(fileAppKey)) {
            return fileAppKey;
        }

        return configAppKey;
    }

    /**
     * 读取本地的 packetid 文件
     *
     * @param context
     * @param packetid
     * @return
     */
    public static String resolvePacketId(Context context, String packetid) {
        // Unlike the app ID and init key files, this path is not under the belbevo/ folder.
        String path = "belbevo_pid.txt";

        // Falls back to the packetid argument when the file gives empty text.
        String filePacketId = readLocalFile(context, path);
        if (!TextUtils.isEmpty(filePacketId)) {
            return filePacketId;
        }
        return packetid;
    }

    /**
     * Returns true for debug when the value is 0. A non-empty file decides alone: "0" gives true
     * and any other text false, with param ignored. With no file, param 0 gives true.
     */
    public static boolean isDebugMode(Context context, int param) {
        String path = "belbevo/dy_debug_mode";

        String fileDebugMode = readLocalFile(context, path);
        if (TextUtils.isEmpty(fileDebugMode)) {
            return param == 0;
        }

        return "0".equals(fileDebugMode);
    }

    /**
     * 读取本地文件
     *
     * @param context
     * @param filePath
     * @return
     */
    public static String readLocalFile(Context context, String filePath) {
        // Delegates so callers in this class share one file reader.
        return FileUtils.readLocalFile(context, filePath);
    }

    /**
     * 显示是否是数据测试模式
     * @return
     */
    public static boolean showDataTestToast(String tag) {
        // Always returns true, so it can sit inside a boolean expression; it needs getContext to
        // be set.
        ToastUtils.show(getContext(), (TextUtils.isEmpty(tag) ? "" : tag + ": ") + "数据测试模式,切记关掉!");
        return true;
    }

    /**
     * 获取OAID
     * @return
     */
    private static String oaid;

    public static String getOAID() {
        // While the cached value is empty, every call reads prefs again, until a non-empty value
        // is found.
        if (TextUtils.isEmpty(oaid)) {
            oaid = PrefsUtils.getString("OAID");
        }
        return oaid;
    }

    public static void setOAID(String oaidStr) {
        // The cached value and prefs are updated together. A device id already derived from an
        // older OAID is kept.
        oaid = oaidStr;
        PrefsUtils.putString("OAID", oaid);
    }

    /**
     * 游戏是否激活
     *
     * @return
     */
    public static boolean isActivated(Context context) {
        // The context argument is unused; any non-empty "isAct" pref counts as activated.
        return !TextUtils.isEmpty(PrefsUtils.getString("isAct", ""));
    }

    /**
     * 保存主activity名
     *
     * @param activity
     */
    public static void saveMainActivityName(Activity activity) {
        if (activity == null) {
            return;
        }

        // The saved class name is the fallback that getMainActivityName uses when no manifest name
        // is set.
        PrefsUtils.putString("MainActivityName", activity.getClass().getName());
    }

    /**
     * 获取主activity名
     *
     * @param context
     * @return
     */
    public static String getMainActivityName(Context context) {
        // A manifest BELBEVO_MAIN_ACTIVITY_NAME takes precedence over the name saved by
        // saveMainActivityName.
        String mainActivityName = SdkConfigs.load(context).getMainActivityName();
        if (!TextUtils.isEmpty(mainActivityName)) {
            return mainActivityName;
        }

        return PrefsUtils.getString("MainActivityName");
    }

    /**
     * 判断是否是主activity
     *
     * @param activity
     * @return
     */
    public static boolean isMainActivity(Activity activity) {
        if (activity == null) {
            return false;
        }

        // Compares fully qualified class names, so a subclass of the main activity does not match.
        return TextUtils.equals(getMainActivityName(activity), activity.getClass().getName());
    }

    /**
     * 获取SDK的UUID，依次从缓存、本地文件读取，都没有则重新生成并保存
     */
    static String getSdkUUID() {
        // Lookup order: prefs, then the UUID file when storage permission is held, then a freshly
        // generated value.
        String uuid = PrefsUtils.getString("SDK_UUID");
        // The permission check gates both the file read and the file write below.
        boolean hasRW = PermissionHelper.hasStorageRWPermission(AppHelper.getContext());
        if (hasRW && TextUtils.isEmpty(uuid)) {
            StringBuilder sb = FileUtils.readFile(StorageDirs.sdk.getUuidFile().getAbsolutePath(), "UTF-8");
            if (sb != null) {
                // File content is not used as is: the value taken is the MD5 of what the file
                // holds.
                uuid = CryptoUtils.md5(sb.toString());
            }
        }
        if (TextUtils.isEmpty(uuid)) {
            // New id: Android ID plus current millis plus 4 random characters, hashed with MD5
            // twice.
            uuid = DeviceUtils.getAndroidId(AppHelper.getContext()) + System.currentTimeMillis() + StringUtils.randomString(4);
            uuid = CryptoUtils.md5(uuid);
            uuid = CryptoUtils.md5(uuid);
        }
        // Written back on every call, so prefs and, with permission, the file hold the value just
        // returned.
        PrefsUtils.putString("SDK_UUID", uuid);
        if (hasRW) {
            FileUtils.writeFile(StorageDirs.sdk.getUuidFile().getAbsolutePath(), uuid, false);
        }
        return uuid;
    }

    /**
     * In-memory cache for getDeviceId; once non-empty it is returned without reading prefs.
     */
    private static String deviceId;

    public static String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // A stored "SdkDeviceId" is reused so the id stays stable across launches.
        deviceId = PrefsUtils.getString("SdkDeviceId");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generateDeviceId();
        }
        return deviceId;
    }

    /**
     * 生成唯一设备ID，生成规则OAID-》IMEI-》AndroidID-》UUID
     *
     * @return
     */
    private static String generateDeviceId() {
        // OAID is accepted whenever non-empty. IMEI and Android ID must also not be "0". Each
        // accepted value is saved to prefs.
        String deviceId = getOAID();
        if (!TextUtils.isEmpty(deviceId)) {
            PrefsUtils.putString("SdkDeviceId", deviceId);
            return deviceId;
        }
        deviceId = DeviceUtils.getImei(AppHelper.getContext());
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.equals(deviceId, "0")) {
            PrefsUtils.putString("SdkDeviceId", deviceId);
            return deviceId;
        }
        deviceId = DeviceUtils.getAndroidId(AppHelper.getContext());
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.equals(deviceId, "0")) {
            PrefsUtils.putString("SdkDeviceId", deviceId);
            return deviceId;
        }
        // Last resort when every device source is empty or "0": a random UUID, saved so later
        // launches reuse it.
        deviceId = UUID.randomUUID().toString();
        PrefsUtils.putString("SdkDeviceId", deviceId);
        return deviceId;
    }

    /**
     * 显示退出确认框
     *
     * @param activity
     */
    public static void showExitDialog(final Activity activity) {
        String message = ResourceUtils.getString(activity, "belbevo_exit_game_tip");
        String btnCancel = ResourceUtils.getString(activity, "belbevo_cancel");
        String btnSure = ResourceUtils.getString(activity, "belbevo_exit");
        // The left button cancels and the right button exits; exitApp gets the application
        // context.
        SDKDialog.showLeftRightDialog(activity, message, btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, btnSure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ApkInstaller.exitApp(activity.getApplicationContext());
            }
        });
    }

    /**
     * 保存最后一次登录的用户信息
     *
     * @param account
     */
    public static void saveLastUserInfo(ChannelAccount account) {
        if (account == null) {
            return;
        }
        // A null account is ignored, so the previously saved JSON stays in place.
        PrefsUtils.putString("last_user_info", account.toJsonStr());
    }

    /**
     * 获取最后一次登录的用户信息
     *
     * @return
     */
    public static ChannelAccount getLastUserInfo() {
        String lastInfo = PrefsUtils.getString("last_user_info");
        // Reads back the JSON written by saveLastUserInfo.
        return ChannelAccount.fromJson(lastInfo);
    }
}
