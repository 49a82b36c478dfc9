/*
 * Classifies the device's current connection as Wi-Fi, a mobile generation or none, maps that code
 * to a short label, derives a carrier label from the subscriber ID, and reports whether the active
 * network is connected or mobile. getNetworkType is the core, and getNetworkTypeName and
 * getOperatorName both call it first. fetchIpInfo runs two chained HTTP GETs on a new thread and
 * scrapes IP and DNS details out of the second response's text. It always hands an IpInfo to the
 * callback on the UI thread, with empty fields if any step failed.
 */
package com.belbevo.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.util.net.HttpResponse;
import com.belbevo.sdk.util.net.HttpUtil;
import com.belbevo.sdk.util.net.RequestConfig;
import com.belbevo.sdk.util.net.RequestMethod;

public class NetworkUtils {
    public static final int NETWORK_WIFI = 1; // wifi network
    public static final int NETWORK_2G = 2; // "2G"
    public static final int NETWORK_3G = 3; // "3G"
    public static final int NETWORK_4G = 4; // "4G"
    public static final int NETWORK_5G = 5; // "5G"
    public static final int NETWORK_OTHER = 6; // unknown mobile network
    /**
     * NETWORK_NONE is also returned for a null context, a missing connectivity service or no
     * usable connection.
     */
    public static final int NETWORK_NONE = 0;

    public static int getNetworkType(Context context) {
        if (context == null) return NETWORK_NONE;

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager == null) {
            return NETWORK_NONE;
        }

        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();

        // Only an available active network gets past this check; otherwise the result is
        // NETWORK_NONE.
        if (null != activeNetInfo && activeNetInfo.isAvailable()) { // 网络可用
            // WIFI网络
            NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                NetworkInfo.State state = wifiInfo.getState();
                // Wi-Fi takes priority: a connected or connecting Wi-Fi interface wins even when
                // the mobile interface is also up.
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    return NETWORK_WIFI;
                }
            }

            // 运营商对应网络
            NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                NetworkInfo.State state = networkInfo.getState();
                String strSubTypeName = networkInfo.getSubtypeName();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    // The generation comes from the active network's subtype; the mobile
                    // NetworkInfo only decides whether this branch runs and supplies the subtype
                    // name for the default case.
                    switch (activeNetInfo.getSubtype()) {
                        // 2G
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return NETWORK_2G;
                        // 3G
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B: // EVDO版本B
                        case TelephonyManager.NETWORK_TYPE_EHRPD:  // HRPD的升级版
                        case TelephonyManager.NETWORK_TYPE_HSPAP: // HSPA+技术
                            return NETWORK_3G;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return NETWORK_4G;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            return NETWORK_5G;
                        // Subtypes not listed fall back to a case-insensitive match of the subtype
                        // name against three 3G standard names; any other name gives
                        // NETWORK_OTHER.
                        default:
                            // 中国移动 联通 电信 三种3G制式
                            if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                    || strSubTypeName.equalsIgnoreCase("WCDMA")
                                    || strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                                return NETWORK_3G;
                            } else {
                                return NETWORK_OTHER;
                            }
                    }
                }
            }
            // An available active network that is neither a connected Wi-Fi nor a connected mobile
            // interface still yields NETWORK_NONE.
            return NETWORK_NONE;
        }

        return NETWORK_NONE;
    }

    public static String getNetworkTypeName(Context context) {
        // NETWORK_OTHER maps to "unknown", while NETWORK_NONE and any other code map to "invalid".
        switch (getNetworkType(context)) {
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_2G:
                return "2g";
            case NETWORK_3G:
                return "3g";
            case NETWORK_4G:
                return "4g";
            case NETWORK_5G:
                return "5g";
            case NETWORK_OTHER:
                return "unknown";
            default:
                return "invalid";
        }
    }

    /**
     * 获取运营商名称
     */
    public static String getOperatorName(Context context) {
        // Wi-Fi returns before TelephonyManager is touched, so the label is "wifi" whatever SIM is
        // present.
        if(getNetworkType(context) == NETWORK_WIFI){
            return "wifi";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reading the subscriber ID can throw, for example a SecurityException without
            // phone-state permission; the Throwable catch turns that into "other".
            String imsi = telephonyManager.getSubscriberId();

            if (imsi != null) {
                // The ID is matched by prefix against fixed groups: a recognised prefix returns
                // that group's carrier label, an unrecognised one returns an empty string, and a
                // null ID returns "other".
                if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                    return "中国移动";
                } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                    return "中国联通";
                } else if (imsi.startsWith("46003")) {
                    return "中国电信";
                } else {
                    return "";
                }
            } else {
                return "other";
            }
        } catch (Throwable e) {
            return "other";
        }
    }

    // 当前网络是否为移动数据网络, see ConnectivityManager#TYPE_MOBILE
    public static boolean isMobile(Context ctx) {
        NetworkInfo info = getActiveNetwork(ctx);
        return info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 网络连接判断
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetwork(Context ctx) {
        // A null ctx throws NullPointerException here, unlike getNetworkType, which checks for
        // null.
        final Context context = ctx.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }


    public static void fetchIpInfo(Context ctx, final SimpleCallback<IpInfo> callback) {
        if (null == callback) {
            return;
        }
        // Each call starts its own thread, so the two blocking requests never run on the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis();
                final IpInfo ipInfo = new IpInfo();
                RequestConfig startInfoConfig = new RequestConfig();
                startInfoConfig.setUrl("https://xx.nstool.netease.com");
                startInfoConfig.setMethod(RequestMethod.GET);

                try {
                    HttpResponse response = HttpUtil.request(startInfoConfig);
                    // The first response must contain "http". The next URL is index 1 of a split
                    // on either delimiter: "<iframe src='X' frameborder=0>" splits into "<iframe
                    // ", "X", and so on, giving X.
                    if (response.isSuccess() && !TextUtils.isEmpty(response.getResult()) && response.getResult().contains("http")) {
                        String jsonUrl = response.getResult().split("src='|' frameborder")[1];
                        RequestConfig jsonConfig = new RequestConfig();
                        jsonConfig.setUrl(jsonUrl);
                        jsonConfig.setMethod(RequestMethod.GET);
                        HttpResponse dnsResponse = HttpUtil.request(jsonConfig);

                        if (dnsResponse.isSuccess() && !TextUtils.isEmpty(dnsResponse.getResult())) {
                            String[] data = dnsResponse.getResult().split("<br>");
                            ipInfo.ip = data[1].split(" ")[1];
                            ipInfo.ipAddress = data[1].split(" ")[2];
                            ipInfo.dns = data[2].split(" ")[1];
                            ipInfo.dnsAddress = data[2].split(" ")[2];
                        }
                    }
                } catch (Throwable err) {
                    // 请求或解析失败时保留默认值
                }

                // The elapsed time covers both requests and the parsing, and is set even when they
                // failed.
                ipInfo.costMs = System.currentTimeMillis() - timestamp;
                // The callback always runs on the UI thread, whether the lookup succeeded or not.
                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(ipInfo);
                    }
                });
            }
        }).start();
    }


    public static class IpInfo {
        /**
         * Fields start as empty strings and 0, so a failed lookup still delivers non-null values.
         */
        public String ip = "";
        public String ipAddress = "";
        public String dns = "";
        public String dnsAddress = "";
        public long costMs = 0;

        @Override
        public String toString() {
            return "IpInfo{" + "ip='" + ip + '\'' + ", ipAddress='" + ipAddress + '\'' + ", dns='" + dns + '\'' + ", " +
                    "dnsAddress='" + dnsAddress + '\'' + ", costMs='" + costMs + '\'' + '}';
        }
    }
}
