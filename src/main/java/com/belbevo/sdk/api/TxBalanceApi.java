/*
 * Requests the Tencent QQ or WeChat balance from pay/tencent/balance and wraps the balance field
 * in a TxBalance, using the default retry settings.
 */
package com.belbevo.sdk.api;

import com.belbevo.sdk.channel.TxBalance;
import com.belbevo.sdk.util.JsonUtils;
import com.belbevo.sdk.util.Logger;

import org.json.JSONObject;

/**
 * 查询腾讯QQ或微信余额
 *
 */
public class TxBalanceApi extends ApiRequest<TxBalance> {
    private static final String TAG = Logger.makeLogTag("TxBalanceApi");

    @Override
    protected TxBalance parseData(String data) throws Exception {
        return parseTxBalance(data);
    }

    @Override
    protected String getPath() {
        return "pay/tencent/balance";
    }

    @Override
    protected String getApiName() {
        return TAG;
    }

    /**
     * The balance is read as a string, and "0" is used when the field is missing.
     */
    protected TxBalance parseTxBalance(String data) throws Exception {
        final JSONObject jo = new JSONObject(data);
        return new TxBalance(JsonUtils.getString(jo, "balance", "0"));
    }

}
