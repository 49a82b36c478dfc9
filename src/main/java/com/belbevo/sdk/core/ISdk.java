package com.belbevo.sdk.core;

import android.app.Activity;

import com.belbevo.sdk.channel.ChannelUserInfo;
import com.belbevo.sdk.channel.OrderResult;
import com.belbevo.sdk.channel.TxBalance;
import com.belbevo.sdk.channel.UnionLoginListener;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ICp;

import java.util.Map;

/**
 * SDK内部接口：对外接口之外，再提供给渠道调用的接口
 */
public interface ISdk extends ICp {

    /** 渠道登录后的联合登录 */
    void doUnionLogin(Activity activity, ChannelUserInfo channelUserInfo, UnionLoginListener listener);

    /** 查询腾讯余额 */
    void queryTxBalance(int server, int wxqq, int zoneId, String txOpenId, String pf, String pfKey,
                        String payToken, String openKey, Map<String, Object> extra, Callback<TxBalance> callback);

    /** 提交腾讯支付结果 */
    void submitTxPayResult(int server, int wxqq, int zoneId, String txOpenId, String pf, String pfKey,
                           String payToken, String openKey, String sdkOrder, String amount, int payType,
                           Map<String, Object> extra, Callback<Void> callback);

    /** 提交华为支付结果 */
    void submitHuaweiPayResult(String sdkOrder, String amount, String iapDataJsonStr, String signature,
                               Map<String, Object> extra, Callback<Void> callback);

    /** 轮询订单结果 */
    void checkOrderResult(String sdkOrder, int maxRetryTimes, int intervalSeconds, Callback<OrderResult> callback);
}
