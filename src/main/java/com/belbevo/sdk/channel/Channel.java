/*
 * Connects the shared channel interface to the Mi game SDK through MiCommplatform. init registers
 * the main activity. login runs miLogin on the UI thread and, on success, passes the Mi account to
 * the union login; the game receives that result, and the object also keeps it for later real-name
 * queries. pay converts the yuan price to fen and calls miUniPay with role data gathered by
 * collectData. All results return through the BaseChannel helpers, and the login listener, pay
 * listener and activity are held in fields that each new call overwrites.
 */
package com.belbevo.sdk.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.belbevo.sdk.open.BonusConfig;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.CollectInfo;
import com.belbevo.sdk.open.ExitListener;
import com.belbevo.sdk.open.SimpleCallback;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/**
 * 小米渠道的接入实现。
 */
public class Channel extends BaseChannel {

    private static final String TAG = Channel.class.getSimpleName();
    /**
     * Set by every constructor call, so getInstance returns the Channel built last, or null if
     * none has been built.
     */
    private static Channel instance;
    /**
     * These role fields come from the last collectData login or create event and feed both
     * submitRoleData and the pay extras; fillRoleDefaults replaces empty values with "1".
     */
    private String roleId;
    private String roleName;
    private String level;
    private String serverId;
    /**
     * Multiplier from the price in fen to the amount sent to the SDK. At 1 the fen go through
     * unscaled.
     */
    private static final int PAY_UNIT = 1;
    /**
     * Overwritten by init, login, pay and collectData; MyLogin and eWanPay read it, and their
     * callers set it first.
     */
    private Activity act;
    /**
     * Kept from the latest login so the Mi callbacks, switchAccount and
     * SwitchAccountNoticeListener can reach the game; it stays null until login is called.
     */
    ChannelLoginListener myLoginListener;
    /**
     * The Mi pay callback reads this field when it fires, so it reports to the listener of the
     * latest pay call.
     */
    ChannelPayListener myPaylistener;
    /** 最近一次联合登录的结果，实名查询时回复 */
    private ChannelUserData loginUserData;

    public Channel() {
        instance = this;
    }

    /**
     * @return 最近创建的Channel对象
     */
    static Channel getInstance() {
        return instance;
    }

    /**
     * 获取渠道ID。
     */
    @Override
    public int getChannelId(Context context) {
        // Fixed ID, which SwitchAccountLoginListener sends as the string "1005".
        return 1005;
    }

    /**
     * 获取渠道名称。
     */
    @Override
    public String getChannelName(Context context) {
        return "小米";
    }

    @Override
    public long getChannelSdkVersionCode(Context context) {
        // Fixed version values for the channel layer; they are not read from the Mi SDK.
        return 100;
    }

    @Override
    public String getChannelSdkVersionName(Context context) {
        return "1.0.0";
    }

    /**
     * 是否启用渠道SDK的泡泡。
     */
    @Override
    public boolean enableSdkBubble(Context context) {
        return false;
    }

    /**
     * 初始化小米SDK，并回调初始化成功。
     */
    @Override
    public void init(Activity activity, ChannelInitConfig config, final ChannelInitListener channelInitListener) {
        ChannelLogUtil.i(TAG, "----init start----");
        act = activity;
        // Mi SDK main-activity setup; onDestroy makes the matching onMainActivityDestory call.
        MiCommplatform.getInstance().onMainActivityCreate(act);

        // Success is reported as soon as onMainActivityCreate returns, because this method has no
        // failure path.
        if (channelInitListener != null) {
            callbackInitSuccess(channelInitListener);
        }
        ChannelLogUtil.i(TAG, "----init start----");
    }

    private String getMYPacketId(ChannelInitConfig config) {
        return config.getSuperPacketId();
    }

    /**
     * 执行小米登录，成功后进行联合登录。
     */
    @Override
    public void login(Activity activity, ChannelLoginListener listener) {
        // Stores the activity and listener before switching threads, so MyLogin and the Mi
        // callbacks use them.
        act = activity;
        myLoginListener = listener;
        activity.runOnUiThread(new Runnable() {
            //登陆方法在主线程中调用
            @Override
            public void run() {
                MyLogin();
            }
        });

    }

    /**
     * Called on Mi login code 0. It turns the Mi account into a ChannelUserInfo with the UID and
     * the extras username "MI", nikename and session, then runs the union login.
     */
    private void loginSuccess(MiAccountInfo accountInfo) {
        ChannelLogUtil.w(TAG, "----loginSuccess start----");
        String uid = accountInfo.getUid();
        String sessionID = accountInfo.getSessionId();
        String nikeName = accountInfo.getNikename();
        ChannelLogUtil.w(TAG,
                "----loginSuccess ---- uid " + uid + "--nikeName--" + nikeName);

        ChannelUserInfo userInfo = new ChannelUserInfo();
        userInfo.setUid(uid);
        userInfo.addExtra("username", "MI");
        userInfo.addExtra("nikename", nikeName);
        userInfo.addExtra("session", sessionID);

        doUnionLogin(act, userInfo, new UnionLoginListener() {
            @Override
            public void onSuccess(ChannelUserData channelUserData) {
                // 回调游戏登录成功
                ChannelLogUtil.d(TAG, "unionLogin-----onSuccess");
                // Saved before the success callback is posted, so doChannelIDAuth answers for this
                // user from then on; a failed union login leaves the previous value.
                loginUserData = channelUserData;
                callbackLoginSuccess(myLoginListener, channelUserData);
            }

            @Override
            public void onFail(String error) {
                // 回调游戏登录失败
                ChannelLogUtil.d(TAG, "unionLogin-----onFail");
                callbackLoginFail(myLoginListener, error);
            }
        });

    }

    /**
     * Starts the Mi login flow and maps its result codes to the game login listener. Code -18006
     * (login already in progress) is ignored, so the game hears nothing for that attempt.
     */
    private void MyLogin() {
        MiCommplatform.getInstance().miLogin(act,
                new OnLoginProcessListener() {
                    @Override
                    public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                        switch (code) {
                            case -18006:
                                // 登录操作正在进行中
                                break;
                            case 0:
                                // 登录成功
                                ChannelLogUtil.d(TAG, "miLogin-----onSuccess");
                                loginSuccess(accountInfo);
                                break;
                            case -12:
                                // 取消登录
                                ChannelLogUtil.d(TAG, "miLogin-----LOGIN_CANCEL");
                                callbackLoginCancel(myLoginListener);
                                break;
                            // -102 and any unlisted code both report failure with an empty
                            // message.
                            case -102:
                                // 登录失败
                                ChannelLogUtil.d(TAG, "miLogin-----LOGIN_FAIL");
                                callbackLoginFail(myLoginListener, "");
                                break;
                            default:
                                ChannelLogUtil.d(TAG, "miLogin--default---LOGIN_FAIL");
                                callbackLoginFail(myLoginListener, "");
                                break;
                        }
                    }
                });

    }


    /**
     * 获取订单额外信息，此渠道不需要，返回空。
     */
    @Override
    public String getChannelPayExtra(Activity activity, ChannelPayConfig channelPayConfig) {
        return null;
    }

    /**
     * 执行小米支付。
     */
    @Override
    public void pay(Activity activity, ChannelPayConfig channelPayConfig, ChannelPayListener listener) {
        // Keeps the activity and listener before the Mi call, because eWanPay and its callback
        // read both fields.
        act = activity;
        myPaylistener = listener;
        String desc = "";
        // A quantity above 1 is prefixed as a number, so quantity 3 of "Gems" gives "3Gems"; a
        // quantity of 1 or less gives the product name alone.
        if (channelPayConfig.getQuantity() > 1) {
            desc = channelPayConfig.getQuantity() + channelPayConfig.getProductName();
        } else {
            desc = channelPayConfig.getProductName();
        }
        // A RemoteException from eWanPay becomes a pay failure with the message "支付失败"; other
        // exceptions propagate to the caller.
        try {
            eWanPay(channelPayConfig.getSdkOrder(), channelPayConfig.getProductName(), channelPayConfig.getQuantity(),
                    channelPayConfig.getPrice(), desc);
        } catch (RemoteException e) {
            ChannelLogUtil.w(TAG, "----pay 进入异常，支付失败----" + e);
            callbackPayFail(listener, "支付失败");
        }
    }

    private void eWanPay(String Ord, String productName, long number, String price, String productDesc) throws RemoteException {
        //Ord 我们自己生成的订单ID ；productDesc 计费点描述 ；productName 计费点名称 ；price 该笔订单的消费金额 ; number 该订单的商品数量
        // The price is in yuan and Mi takes fen, like the server order: "6" gives 600.
        int tempPrice = ChannelMathUtil.multiply(price, "100", 0).intValue();
        int prices = tempPrice * PAY_UNIT;
        ChannelLogUtil.w(TAG, "----eWanPay start----" + prices);
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(Ord); //订单号唯一
        miBuyInfo.setCpUserInfo(Ord);
        miBuyInfo.setAmount(prices); //以分为单位，100=1元 10000=100元
        // Runs before the Bundle is built so no role value is empty; a pay made before any
        // collectData event sends "1" for role ID, name, level and server.
        fillRoleDefaults();
        Bundle mBundle = new Bundle();
        mBundle.putString("balance", "");
        mBundle.putString("vip", "");
        mBundle.putString("lv", level);

        mBundle.putString("partyName", "");
        mBundle.putString("roleName", roleName);
        mBundle.putString("roleId", roleId);
        mBundle.putString("serverName", serverId);
        miBuyInfo.setExtraInfo(mBundle);
        // Mi result codes map to the game listener as follows: 0 calls onFinished, -18004 calls
        // onCancel, and -18003 and every other code call onFail with "支付失败".
        MiCommplatform.getInstance().miUniPay(act, miBuyInfo,
                new OnPayProcessListener() {
                    @Override
                    public void finishPayProcess(int code) {
                        switch (code) {
                            case 0:
                                // 购买成功
                                ChannelLogUtil.w(TAG, "----eWanPay 购买成功----");
                                callbackPaySuccess(myPaylistener);


                                break;
                            case -18004:
                                ChannelLogUtil.w(TAG, "----eWanPay 取消购买----");
                                callbackPayCancel(myPaylistener);
                                break;
                            case -18003:
                                // 支付过程失败
                                ChannelLogUtil.w(TAG, "----eWanPay 购买失败----");
                                callbackPayFail(myPaylistener, "支付失败");
                                break;
                            // No break here: execution falls into default, which logs a second
                            // line and sends the single failure callback.
                            case -18006:
                                // 操作正在进行中，同样按支付失败回调
                                ChannelLogUtil.w(TAG, "----eWanPay 操作正在进行中----");
                            default:
                                ChannelLogUtil.w(TAG, "----eWanPay(其他) 购买失败 ----");
                                callbackPayFail(myPaylistener, "支付失败");
                                break;
                        }
                    }
                });
        ChannelLogUtil.w(TAG, "----eWanPay end----");
    }


    /**
     * 上报角色信息，角色登录和创建角色时提交给小米SDK。
     */
    @Override
    public void collectData(Activity activity, CollectInfo collectInfo) {
        act = activity;

        // Only role login and role create submit data; other event types are ignored and leave the
        // stored role fields unchanged.
        switch (collectInfo.getEventType()) {
            case CollectInfo.EVENT_ROLE_LOGIN://进入游戏，可视为角色登录状态
                myUpdataUserInfo(collectInfo);
                break;
            case CollectInfo.EVENT_ROLE_CREATE:// 创建游戏角色
                myUpdataUserInfo(collectInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Changes the fields themselves, so each "1" stays until the next collectData overwrites it.
     */
    private void fillRoleDefaults() {
        if (TextUtils.isEmpty(roleId)) {
            roleId = "1";
        }
        if (TextUtils.isEmpty(serverId)) {
            serverId = "1";
        }
        if (TextUtils.isEmpty(level)) {
            level = "1";
        }
        if (TextUtils.isEmpty(roleName)) {
            roleName = "1";
        }
    }

    /**
     * Copies the role fields from CollectInfo, logs them, applies the defaults and submits a
     * RoleData to Mi. The server name is not defaulted, and zone ID and zone name are always
     * "nil".
     */
    private void myUpdataUserInfo(CollectInfo collectInfo) {
        ChannelLogUtil.w(TAG, "----myUpdataUserInfo start----");
        // Fields are overwritten even with null or empty values. fillRoleDefaults then turns those
        // into "1", so the logs below show the values before defaulting.
        roleId = collectInfo.getRoleId();
        roleName = collectInfo.getRoleName();
        level = collectInfo.getLevel();
        serverId = collectInfo.getServerId();
        // The server name stays local; only the server ID is stored in a field, so the pay extras
        // never see the name.
        String serverName = collectInfo.getServerName();
        ChannelLogUtil.w(TAG, "getDataType  " + collectInfo.getEventType());
        ChannelLogUtil.w(TAG, "getRoleId  " + roleId);
        ChannelLogUtil.w(TAG, "getRoleName  " + roleName);
        ChannelLogUtil.w(TAG, "getRoleLevel  " + level);
        ChannelLogUtil.w(TAG, "getServerId  " + serverId);
        ChannelLogUtil.w(TAG, "getServerName  " + serverName);
        fillRoleDefaults();
        RoleData data = new RoleData();
        data.setLevel(level);
        data.setRoleId(roleId);
        data.setRoleName(roleName);
        data.setServerId(serverId);// 设置区服ID
        data.setServerName(serverName);// 设置区服名字
        data.setZoneId("nil");// 设置分区ID
        data.setZoneName("nil");// 设置分区名字
        MiCommplatform.getInstance().submitRoleData(act, data);
        ChannelLogUtil.w(TAG, "----myUpdataUserInfo end ----");
    }

    /**
     * 是否存在渠道用户中心。
     */
    @Override
    public boolean isUserCenterAvailable(Context context) {
        return false;
    }

    /**
     * 展示渠道用户中心。
     */
    @Override
    public void showUserCenter(Activity activity) {
    }

    /**
     * 是否支持在不重启游戏的情况下切换用户。
     */
    @Override
    public boolean isSwitchAccountAvailable(Context context) {
        // Returns true although switchAccount only notifies the game; no Mi call is made for it.
        return true;
    }

    /**
     * 切换用户，通知游戏进行账号切换。
     */
    @Override
    public void switchAccount(Activity activity) {
        // Before any login the listener is null, so this call does nothing.
        if (myLoginListener != null) {
            callbackNoticeGameToSwitchAccount(myLoginListener);
        }
    }


    /**
     * 调用小米退出接口，确认退出时回调游戏退出。
     */
    @Override
    public void showExit(Activity activity, final ExitListener listener) {
        // Only code 10001 from the Mi exit flow reaches callbackGameExit. Other codes are ignored,
        // and callbackOnShowGameExitDialog is never called.
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                if (code == 10001) {
                    callbackGameExit(listener);
                }
            }
        });
    }

    /**
     * 是否需要从配置文件中读取channelPacketID
     *
     * @param context context
     * @return <code>true</code>表示需要从配置文件中读取channelPacketID，<code>false</code>表示不需要从配置文件中读取
     */
    @Override
    public boolean isReadChannelPacketIdFromFile(Context context) {
        return false;
    }

    /**
     * 获取channelPacketID配置文件名
     *
     * @param context context
     * @return channelPacketID配置文件名
     */
    @Override
    public String getChannelPacketIdFileName(Context context) {
        return null;
    }

    /**
     * 是否需要更多的游戏信息
     *
     * @param context context
     * @return 返回true，表示需要更多的游戏信息，返回false，表示不需要更多的游戏信息
     */
    @Override
    public boolean needMoreGameInfo(Context context) {
        return false;
    }

    /**
     * 渠道是否支持渠道自带的防沉迷实名认证接口
     * @param context 上下文
     */
    @Override
    public boolean isChannelSupportIDAuth(Context context) {
        return true;
    }

    /**
     * 调用渠道自带的防沉迷实名认证接口
     * @param context 上下文
     * @param callback 认证结果回调
     */
    @Override
    public void doChannelIDAuth(Context context, SimpleCallback<AuthResult> callback) {
        // The Mi SDK has no real-name service: answer with what the union login reported, so the
        // caller re-checks with the server. Before any login nothing is known (null).
        AuthResult result = null;
        // Each query builds a new AuthResult from the last saved login; after a union login that
        // reported auth true, the callback gets isAuth true with that login's UID and birthday.
        if (loginUserData != null) {
            result = new AuthResult();
            result.setChannelUID(loginUserData.getChannelUID());
            result.setBirthday(loginUserData.getBirthday());
            result.setAuth(loginUserData.isAuth());
        }
        callbackChannelAuthFinish(callback, result);
    }

    /**
     * Does nothing; the only Mi cleanup happens in onDestroy.
     */
    @Override
    public void releaseSDK(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity) {
        // Only logs; the Mi setup runs in init.
        ChannelLogUtil.i(TAG, "---- onCreate ----");

    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        // onMainActivityDestory is skipped when the activity is null; otherwise it pairs with the
        // onMainActivityCreate call in init.
        if (null != activity) {
            MiCommplatform.getInstance().onMainActivityDestory();
        }
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, final int[] grantResults) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * 是否启用积分墙
     */
    @Override
    public boolean isBonusPointsEnabled(Context context) {
        return false;
    }

    /**
     * 展示积分墙
     */
    @Override
    public void showBonusPoints(Activity activity, BonusConfig bonusConfig) {
    }

    /**
     * The commonApi hooks do nothing here, and the two that return a value give null.
     */
    @Override
    public void commonApi1(Context context, Object... objects) {

    }

    @Override
    public void commonApi2(Context context, Object... objects) {

    }

    @Override
    public Object commonApi3(Context context, Object... objects) {
        return null;
    }

    @Override
    public Object commonApi4(Context context, Object... objects) {
        return null;
    }

    @Override
    public <T> void commonApi5(Context context, SimpleCallback<T> callback, Object... objects) {

    }

    @Override
    public <T> void commonApi6(Context context, Callback<T> callback, Object... objects) {

    }
}
