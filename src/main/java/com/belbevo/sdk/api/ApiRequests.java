/*
 * Builds and starts every server call the SDK makes: each public method creates one ApiRequest
 * subclass, fills its query parameters and body parameters, attaches the caller's Callback and
 * calls execute. Query parameters start either from buildCommonParams (protocol version, device
 * id, device code, timestamp, platform) or from buildBaseParams, which adds network, system,
 * model, language, IMEI and OAID entries to that common map. All public methods except requestInit
 * and login add the token of the user data held by ConfigManager, so they rely on a stored login.
 * Prices that arrive as yuan strings are turned into fen before sending.
 */
package com.belbevo.sdk.api;

import com.belbevo.sdk.bean.CollectData;
import com.belbevo.sdk.bean.ConvertData;
import com.belbevo.sdk.bean.InitData;
import com.belbevo.sdk.bean.LimitInfo;
import com.belbevo.sdk.bean.LoginToken;
import com.belbevo.sdk.bean.PayOrder;
import com.belbevo.sdk.bean.PayType;
import com.belbevo.sdk.bean.UserData;
import com.belbevo.sdk.channel.ChannelUserInfo;
import com.belbevo.sdk.channel.OrderResult;
import com.belbevo.sdk.channel.TxBalance;
import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.CollectInfo;
import com.belbevo.sdk.open.PayConfig;
import com.belbevo.sdk.util.ApkInstaller;
import com.belbevo.sdk.util.DeviceUtils;
import com.belbevo.sdk.util.JsonUtils;
import com.belbevo.sdk.util.NetworkUtils;
import com.belbevo.sdk.util.NumberUtils;
import com.belbevo.sdk.util.executor.ThreadPools;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Api请求基础方法
 *
 */
public final class ApiRequests {

    /**
     * 激活游戏，返回游戏基本信息
     *
     * @param callback 返回初始化信息
     */
    public static void requestInit(final Callback<InitData> callback) {
        // The endpoint depends on whether the game is already activated on this device, and the
        // two branches differ in more than the class.
        ApiRequest<InitData> request;
        // 游戏已经激活请求init
        if (AppHelper.isActivated(AppHelper.getContext())) {
            request = new InitApi();
            request.putParams(buildCommonParams());
            request.putParam(KEY_APP_VERSION, ApkInstaller.getAppVersionName(AppHelper.getContext()));
        } else {
            // 未激活请求激活接口
            request = new ActivationApi();
            request.putParams(buildBaseParams());
            request.putBodyParam(KEY_APP_VERSION, ApkInstaller.getAppVersionName(AppHelper.getContext()));
        }

        // setCallback returns the request itself, which lets execute be chained; every method in
        // this class ends the same way.
        request.setCallback(callback).execute();
    }

    /**
     * These constants and the ones below are the literal parameter names the server reads, so
     * changing a value changes the wire format rather than a local name.
     */
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TOKEN = "token";
    private static final String PAY_TYPE = "payType";
    private static final String CP_INFO = "cpInfo";
    private static final String CUSTOM_INFO = "customInfo";
    private static final String SIGN = "sign";
    private static final String GOODS_ID = "goodsId";

    /**
     * 渠道获取到用户信息提交到服务器
     *
     * @param cui      渠道用户信息
     * @param callback 返回登录信息
     */
    public static void login(ChannelUserInfo cui, Callback<UserData> callback) {
        // Uses the base params and takes the token from LoginToken by channel uid, the store that
        // UserLoginApi.saveUserData writes after each successful login, rather than from the
        // current user data.
        UserLoginApi request = new UserLoginApi();
        request.putParams(buildBaseParams());
        request.putParam(KEY_TOKEN, LoginToken.getTokenByChannelUid(cui.getUid()));
        request.putBodyParam(KEY_APP_VERSION, ApkInstaller.getAppVersionName(AppHelper.getContext()));
        request.putBodyParam(KEY_CHANNEL, buildChannelJson(cui));
        request.setCallback(callback).execute();
    }

    /**
     * Nests uid and the channel extra data under the channel key. extJson is sent as the string
     * form of the JSON, not as a nested object, and toString is called on getExtraJson, so that
     * value must not be null.
     */
    private static JSONObject buildChannelJson(ChannelUserInfo cui) {
        JSONObject channelJson = new JSONObject();
        JsonUtils.put(channelJson, KEY_UID, cui.getUid());
        JsonUtils.put(channelJson, KEY_EXT_JSON, cui.getExtraJson().toString());
        return channelJson;
    }

    /**
     * 下单
     *
     * @param config   支付参数
     * @param payType  支付方式
     * @param callback 返回支付信息
     */
    public static void pay(PayConfig config, int payType, Callback<PayOrder> callback) {
        // customInfo reaches PayOrderApi's constructor and is also sent inside cpInfo below.
        PayOrderApi request = new PayOrderApi(config.getCustomInfo());
        request.putParams(buildCommonParams());
        request.putParam(KEY_TOKEN, getUserToken());
        // The server takes the amount in fen as a string, while payType is also sent as a string
        // here.
        request.putBodyParam(KEY_AMOUNT, yuanToFenString(config.getPrice()));
        request.putBodyParam(PAY_TYPE, String.valueOf(payType));
        request.putBodyParam(CP_INFO, buildCpInfoJson(config));
        request.setCallback(callback).execute();
    }

    /**
     * Multiplies the yuan price by 100 with scale 0 and returns its string form, e.g. "6.5" gives
     * "650" and "30" gives "3000".
     */
    private static String yuanToFenString(String price) {
        return NumberUtils.multiply(price, "100", 0).toString();
    }

    /**
     * Packs the game's server id, custom info, sign and product id (sent as goodsId) into one JSON
     * object sent as cpInfo.
     */
    private static JSONObject buildCpInfoJson(PayConfig config) {
        JSONObject jo = new JSONObject();
        JsonUtils.put(jo, KEY_SERVER_ID, config.getServerId());
        JsonUtils.put(jo, CUSTOM_INFO, config.getCustomInfo());
        JsonUtils.put(jo, SIGN, config.getSign());
        JsonUtils.put(jo, GOODS_ID, config.getProductId());
        return jo;
    }

    /**
     * 查询支付方式
     */
    public static void queryPayTypes(final Callback<List<PayType>> callback) {
        // Needs only the common params and the user token, with no body.
        PayTypeApi request = new PayTypeApi();
        request.putParams(buildCommonParams());
        request.putParam(KEY_TOKEN, getUserToken());
        request.setCallback(callback).execute();
    }

    private static final String KEY_ACTION = "action";
    private static final String KEY_SERVER_ID = "serverId";
    private static final String KEY_ROLE_NAME = "roleName";
    private static final String KEY_ROLE_ID = "roleId";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_LANGUAGE = "lang";
    private static final String KEY_REQUIRE_INFO = "requireInfo";

    /**
     * 提交游戏内收集的用户信息, 角色信息
     *
     * @param requireMoreData 本次调用是否需要CP更多游戏信息
     */
    public static void submitCollectInfo(CollectInfo collectInfo, boolean requireMoreData, final Callback<CollectData> callback) {
        // Sends the event type as action plus the role's server, name, id and level in the body.
        UserRoleLogApi request = new UserRoleLogApi();
        request.putParams(buildCommonParams());
        request.putParam(KEY_TOKEN, getUserToken());
        request.putBodyParam(KEY_ACTION, collectInfo.getEventType());
        request.putBodyParam(KEY_SERVER_ID, collectInfo.getServerId());
        request.putBodyParam(KEY_ROLE_NAME, collectInfo.getRoleName());
        request.putBodyParam(KEY_ROLE_ID, collectInfo.getRoleId());
        request.putBodyParam(KEY_LEVEL, collectInfo.getLevel());
        // requireInfo is sent as 1 only when more data is wanted; otherwise the key is left out
        // entirely, not sent as 0.
        if (requireMoreData) {
            // CP需要更多参数
            request.putBodyParam(KEY_REQUIRE_INFO, 1);
        }

        request.setCallback(callback).execute();
    }

    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_CAPTCHA = "captcha";
    private static final String KEY_TYPE = "type";
    private static final String IAP_DATA = "iapdata";         //    华为支付成功后返回的data
    private static final String IAP_SIGN = "iapsign";       //    华为支付成功后返回的signature


    /**
     * Short keys used in the shared query maps built by buildCommonParams and appendDeviceParams.
     */
    private static final String KEY_VERSION = "v";//版本号
    private static final String KEY_DEVICE_ID = "di";//设备ID
    private static final String KEY_PLATFORM = "pf";//应用平台，1-Android
    private static final String KEY_TIMESTAMP = "tm";//时间戳
    private static final String KEY_DEVICE_CODE = "dc";//设备唯一码
    private static final String KEY_NETWORK_NAME = "nm";//网络名称
    private static final String KEY_SYSTEM_VERSION = "sv";//操作系统版本号
    private static final String KEY_SYSTEM_VERSION_CODE = "svc";//操作系统版本码
    private static final String KEY_PHONE_MODEL = "pm";//手机型号
    private static final String KEY_IMEI = "imei";//设备IMEI
    private static final String KEY_OAID = "aid";//OAID
    private static final String KEY_APP_VERSION = "appVersion";

    private static final String KEY_UID = "uid";
    private static final String KEY_EXT_JSON = "extJson";
    private static final String KEY_CHANNEL = "channel";

    /**
     * 心跳接口
     * 检测账号被限制情况
     *
     * @param scope 需要校验的信息
     */
    public static void checkUserStatus(int scope, boolean isSync, Callback<LimitInfo> callback) {
        // Heartbeat call that checks whether the account is restricted.
        HeartbeatApi request = new HeartbeatApi();
        request.putParams(buildCommonParams());
        request.putParam(KEY_TOKEN, getUserToken());
        // 设置scope
        if (scope != 0) {
            request.putParam(KEY_TYPE, scope);
        }
        // 同步请求
        if (isSync) {
            // Setting both the request executor and the callback executor to the direct executor
            // lets isSync turn this into a call made on the caller's thread, so the callback is
            // reached from there.
            request.setRequestExecutor(ThreadPools.getDirectExecutor()).setCallbackExecutor(ThreadPools.getDirectExecutor());
        }
        request.setCallback(callback).execute();
    }

    private static final String SERVER = "server";
    private static final String WX_QQ = "wxqq"; //微信 or QQ

    private static final String ZONE_ID = "zoneid"; //大区号
    private static final String OPEN_ID = "openid"; //openid
    private static final String TX_PF = "txpf"; //pf字段
    private static final String PF_KEY = "pfkey"; //pfKey 会话密钥
    private static final String PAY_TOKEN = "paytoken";  //支付token会话密钥
    private static final String OPEN_KEY = "openkey"; //开平账户openkey

    /**
     * 查询微信、QQ余额
     */
    public static void queryTxBalance(int server, int wxqq, int zoneid, String openid, String txpf,
                                      String pfKey, String payToken, String openKey, Map<String, Object> params, Callback<TxBalance> callback) {
        // server and wxqq go as strings while zoneid stays an int. The caller's extra params are
        // added last, after the fixed fields.
        TxBalanceApi request = new TxBalanceApi();
        request.putParams(buildCommonParams());
        request.putParam(KEY_TOKEN, getUserToken());
        request.putBodyParam(SERVER, String.valueOf(server));
        request.putBodyParam(WX_QQ, String.valueOf(wxqq));
        request.putBodyParam(ZONE_ID, zoneid);
        request.putBodyParam(OPEN_ID, openid);
        request.putBodyParam(TX_PF, txpf);
        request.putBodyParam(PF_KEY, pfKey);
        request.putBodyParam(PAY_TOKEN, payToken);
        request.putBodyParam(OPEN_KEY, openKey);
        request.putBodyParams(params);
        request.setCallback(callback).execute();
    }

    private static final String KEY_AMOUNT = "amount";
    private static final String ORDER_NO = "orderNo";

    /**
     * 腾讯支付成功回调，服务器验证支付信息
     */
    public static void submitTxPayResult(int server, int wxqq, int zoneid, String openid, String txpf,
                                         String pfKey, String payToken, String openKey, String orderNo, String amount, int payType,
                                         Map<String, Object> params, Callback<Void> callback) {
        // Carries the same Tencent session fields as queryTxBalance plus the order number. amount
        // is converted to integer fen (e.g. "12.34" gives 1234) and payType is sent as an int,
        // unlike pay, which sends both as strings.
        SubmitTxPayResultApi request = new SubmitTxPayResultApi();
        request.putParams(buildCommonParams());
        request.putParam(KEY_TOKEN, getUserToken());
        request.putBodyParam(SERVER, String.valueOf(server));
        request.putBodyParam(WX_QQ, String.valueOf(wxqq));
        request.putBodyParam(ZONE_ID, zoneid);
        request.putBodyParam(OPEN_ID, openid);
        request.putBodyParam(TX_PF, txpf);
        request.putBodyParam(PF_KEY, pfKey);
        request.putBodyParam(PAY_TOKEN, payToken);
        request.putBodyParam(OPEN_KEY, openKey);
        request.putBodyParam(ORDER_NO, orderNo);
        request.putBodyParam(KEY_AMOUNT, yuanToFenInteger(amount));
        request.putBodyParam(PAY_TYPE, payType);
        request.putBodyParams(params);
        request.setCallback(callback).execute();
    }


    /**
     * 华为支付成功回调，服务器验证支付信息
     */
    public static void submitHuaweiPayResult(String orderNo, String amount,
                                             String iapData, String iapSign,
                                             Map<String, Object> params, Callback<Void> callback) {
        // Sends the order number, the amount in integer fen, and the data and signature strings
        // returned by the Huawei purchase, then any extra params.
        SubmitHwPayResultApi request = new SubmitHwPayResultApi();
        request.putParams(buildCommonParams());
        request.putParam(KEY_TOKEN, getUserToken());

        request.putBodyParam(ORDER_NO, orderNo);
        request.putBodyParam(KEY_AMOUNT, yuanToFenInteger(amount));

        request.putBodyParam(IAP_DATA, iapData);
        request.putBodyParam(IAP_SIGN, iapSign);

        request.putBodyParams(params);
        request.setCallback(callback).execute();
    }


    /**
     * 查询支付结果
     *
     * @param sdkorderNo      订单号
     * @param maxRetry        重试次数
     * @param intervalSeconds 重试间隔秒数
     */
    public static void checkOrderResult(String sdkorderNo, int maxRetry, int intervalSeconds, Callback<OrderResult> callback) {
        // 查询订单状态
        OrderStateApi request = new OrderStateApi();
        // The retry count and interval are set on the request before execute, so polling for the
        // order state uses the caller's values. The order number goes in the query params, not the
        // body.
        request.setMaxRetryTimes(maxRetry);
        request.setRetryIntervalSeconds(intervalSeconds);
        request.putParams(buildCommonParams());
        request.putParam(KEY_TOKEN, getUserToken());
        request.putParam(ORDER_NO, sdkorderNo);
        request.setCallback(callback).execute();
    }

    /**
     * Same yuan-to-fen step as yuanToFenString but returns an Integer, e.g. "0.99" gives 99.
     */
    private static Integer yuanToFenInteger(String amount) {
        return NumberUtils.multiply(amount, "100", 0).intValue();
    }

    /**
     * 一键登录
     * 用户名登录
     */
    public static void loginByUsername(String username, String password, final Callback<ConvertData> callback) {
        // Sends username and password in the body via AccountRegisterApi, with the base params and
        // the current user token. The result arrives as ConvertData.
        AccountRegisterApi request = new AccountRegisterApi();
        request.putParams(buildBaseParams());
        request.putParam(KEY_TOKEN, getUserToken());
        request.putBodyParam(KEY_USERNAME, username);
        request.putBodyParam(KEY_PASSWORD, password);
        request.setCallback(callback).execute();
    }

    /**
     * 一键登录
     * 手机号登陆
     */
    public static void loginByPhone(String phoneNumber, String captcha, final Callback<ConvertData> callback) {
        // Phone variant of the above: mobile and captcha in the body, with the base params and the
        // current token.
        MobileRegisterApi request = new MobileRegisterApi();
        request.putParams(buildBaseParams());
        request.putParam(KEY_TOKEN, getUserToken());
        request.putBodyParam(KEY_MOBILE, phoneNumber);
        request.putBodyParam(KEY_CAPTCHA, captcha);
        request.setCallback(callback).execute();
    }

    /**
     * 重置用户名或密码
     */
    public static void resetPassword(long userId, String username, String password, final Callback<Void> callback) {
        // Sends the user id with the new username and password, plus the base params and the
        // current token.
        AccountResetApi request = new AccountResetApi();
        request.putParams(buildBaseParams());
        request.putParam(KEY_TOKEN, getUserToken());
        request.putBodyParam(KEY_USER_ID, userId);
        request.putBodyParam(KEY_USERNAME, username);
        request.putBodyParam(KEY_PASSWORD, password);
        request.setCallback(callback).execute();
    }

    /**
     * 绑定手机号
     */
    public static void bindPhone(long userId, String username,
                                 String phoneNumber, String captcha, final Callback<Void> callback) {
        // Unlike the other account calls, this uses only the common params, without the device
        // details.
        AccountBindApi request = new AccountBindApi();
        request.putParams(buildCommonParams());
        request.putParam(KEY_TOKEN, getUserToken());
        request.putBodyParam(KEY_USER_ID, userId);
        request.putBodyParam(KEY_USERNAME, username);
        request.putBodyParam(KEY_MOBILE, phoneNumber);
        request.putBodyParam(KEY_CAPTCHA, captcha);
        request.setCallback(callback).execute();
    }

    /**
     * 绑定手机号、重置用户名密码，修改手机号前，获取验证码接口
     *
     * @param type 验证码类型
     */
    public static void sendCaptcha(Long userId, String username, String phoneNumber, int type, final Callback<Void> callback) {
        // userId is a boxed Long and is passed on as given, so a null value reaches putBodyParam.
        // type picks what the captcha is for.
        CaptchaApi request = new CaptchaApi();
        request.putParams(buildBaseParams());
        request.putParam(KEY_TOKEN, getUserToken());
        request.putBodyParam(KEY_USER_ID, userId);
        request.putBodyParam(KEY_USERNAME, username);
        request.putBodyParam(KEY_MOBILE, phoneNumber);
        request.putBodyParam(KEY_TYPE, type);
        request.setCallback(callback).execute();
    }

    /**
     * A new TreeMap on each call keeps the keys sorted (dc, di, pf, tm, v) and takes a fresh
     * millisecond timestamp. The caller owns and may extend the returned map.
     */
    private static Map<String, Object> buildCommonParams() {
        final Map<String, Object> map = new TreeMap<>();
        map.put(KEY_VERSION, "1.2.0");
        map.put(KEY_DEVICE_ID, AppHelper.getDeviceId());
        map.put(KEY_DEVICE_CODE, DeviceUtils.getDeviceCode(AppHelper.getContext()));
        map.put(KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        map.put(KEY_PLATFORM, "1");
        return map;
    }

    /**
     * Adds the device fields to the given map and returns that same map, creating a new TreeMap
     * only when null is passed.
     */
    private static Map<String, Object> appendDeviceParams(Map<String, Object> map) {
        if (map == null) {
            map = new TreeMap<>();
        }
        map.put(KEY_NETWORK_NAME, NetworkUtils.getNetworkTypeName(AppHelper.getContext()));
        map.put(KEY_SYSTEM_VERSION, DeviceUtils.getSystemVersion());
        map.put(KEY_SYSTEM_VERSION_CODE, String.valueOf(DeviceUtils.getSystemVersionCode()));
        map.put(KEY_PHONE_MODEL, DeviceUtils.getModel());
        map.put(KEY_LANGUAGE, DeviceUtils.getLanguage());
        map.put(KEY_IMEI, DeviceUtils.getImei(AppHelper.getContext()));
        map.put(KEY_OAID, AppHelper.getOAID());
        return map;
    }

    /**
     * Common params plus device details in one sorted map.
     */
    private static Map<String, Object> buildBaseParams() {
        return appendDeviceParams(buildCommonParams());
    }

    /**
     * Reads the token from the user data ConfigManager holds for this context.
     * UserLoginApi.saveUserData stores that data after a successful login.
     */
    private static String getUserToken() {
        return ConfigManager.getInstance().getUserData(AppHelper.getContext()).getToken();
    }

}
