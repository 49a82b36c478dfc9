// Stand-in for the Xiaomi game SDK, written for this project (not the real SDK).
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Collections;
import java.util.UUID;

/**
 * 小米游戏SDK的替身：登录给出本机固定的账号，支付默认未付款，回调都在主线程。
 */
public class MiCommplatform {

    private static final int CODE_SUCCESS = 0;
    private static final int CODE_PAY_FAIL = -18003;
    private static final int CODE_EXIT = 10001;
    private static final String PREFS = "mi_stand_in";
    private static final String KEY_UID = "uid";

    private static volatile MiCommplatform instance;
    /** 测试设置的下一次结果，null 表示按默认 */
    private static volatile Integer nextLoginResult;
    private static volatile Integer nextPayResult;
    private static volatile RoleData lastRoleData;
    private static volatile MiBuyInfo lastBuyInfo;

    private MiCommplatform() {
    }

    /** 获取单例 */
    public static MiCommplatform getInstance() {
        if (instance == null) {
            synchronized (MiCommplatform.class) {
                if (instance == null) {
                    instance = new MiCommplatform();
                }
            }
        }
        return instance;
    }

    /** 初始化，替身总是成功 */
    public static void Init(Context context, MiAppInfo appInfo, final OnInitProcessListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                // The app id and key in appInfo are never read, so any values pass, unlike the
                // real SDK.
                listener.finishInitProcess(Collections.<String>emptyList(), CODE_SUCCESS);
                listener.onMiSplashEnd();
            }
        });
    }

    /** 是否检查SDK元素；替身没有这项检查 */
    public static void setCheckSDKElements(boolean check) {
    }

    public void onMainActivityCreate(Activity activity) {
    }

    public void onMainActivityDestory() {
    }

    /** 登录：本机固定 uid，每次新的 session */
    public void miLogin(final Activity activity, final OnLoginProcessListener listener) {
        final int code = takeNext(true, CODE_SUCCESS);
        post(new Runnable() {
            @Override
            public void run() {
                if (code != CODE_SUCCESS) {
                    listener.finishLoginProcess(code, null);
                    return;
                }
                // Unlike the real SDK, no login screen appears, and the uid belongs to this
                // install rather than to a Xiaomi account.
                String uid = getInstallUid(activity);
                String session = UUID.randomUUID().toString().replace("-", "");
                listener.finishLoginProcess(code, new MiAccountInfo(uid, session, "MiUser" + uid.substring(0, 6)));
            }
        });
    }

    /** 支付：没有真实计费，默认回答未付款 */
    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        // No payment screen opens, unlike the real SDK.
        final int code = takeNext(false, CODE_PAY_FAIL);
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    /** 上报角色信息，保留最后一次 */
    public void submitRoleData(Activity activity, RoleData data) {
        lastRoleData = data;
    }

    /** 退出：确认退出 */
    public void miAppExit(Activity activity, final OnExitListner listener) {
        post(new Runnable() {
            @Override
            public void run() {
                // Exit is confirmed at once with no exit dialog, unlike the real SDK.
                listener.onExit(CODE_EXIT);
            }
        });
    }

    /** 仅供测试：设置下一次登录的结果码 */
    public static void setNextLoginResult(int code) {
        nextLoginResult = code;
    }

    /** 仅供测试：设置下一次支付的结果码 */
    public static void setNextPayResult(int code) {
        nextPayResult = code;
    }

    /** 仅供测试：最后一次支付的订单信息 */
    public static MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }

    /** 仅供测试：最后一次上报的角色 */
    public static RoleData getLastRoleData() {
        return lastRoleData;
    }

    // A new Handler each time, so a test host that renews the main looper is still reached.
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // A set result answers one call only; later calls go back to the default.
    private static synchronized int takeNext(boolean login, int def) {
        Integer next = login ? nextLoginResult : nextPayResult;
        if (login) {
            nextLoginResult = null;
        } else {
            nextPayResult = null;
        }
        return next != null ? next : def;
    }

    // The uid is made once per install and kept in the app's preferences.
    private static String getInstallUid(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UID, uid).apply();
        }
        return uid;
    }
}
