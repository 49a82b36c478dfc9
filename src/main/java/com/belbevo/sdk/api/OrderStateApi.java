/*
 * Polls the result of a placed order with GET on order/state, parsing state and msg into an
 * OrderResult. doRequest waits 30 seconds before the first query. While the parsed result still
 * needs a retry, onResult resends through retryRequest until retryCount exceeds maxRetryTimes,
 * then delivers the last pending result as success. getMaxRetry and getRetryDelay read the two
 * settable fields, so they should be set before execute; left unset, both stay 0. Every error
 * counts as retryable.
 */
package com.belbevo.sdk.api;

import com.belbevo.sdk.channel.OrderResult;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.util.JsonUtils;
import com.belbevo.sdk.util.Logger;
import com.belbevo.sdk.util.ThreadPoolManager;
import com.belbevo.sdk.util.net.RequestConfig;
import com.belbevo.sdk.util.net.RequestMethod;

import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * 获取下单结果
 */
public class OrderStateApi extends ApiRequest<OrderResult> {

    /**
     * This tag is also returned by getApiName, so the logs and the API name share one label.
     */
    private static final String TAG = Logger.makeLogTag("OrderResultApi");

    /**
     * Upper bound for both pending-result retries in onResult and the base class's getMaxRetry.
     */
    private int maxRetryTimes;
    /**
     * Delay used from the second retry on. Earlier retries use 60, as set in getRetryDelay.
     */
    private int retryIntervalSeconds;


    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public ApiRequest setCallback(Callback callback) {
        return super.setCallback(callback);
    }

    @Override
    public ApiRequest setCallbackExecutor(Executor executor) {
        return super.setCallbackExecutor(executor);
    }

    @Override
    public void putBodyParam(String key, Object value) {
        super.putBodyParam(key, value);
    }

    @Override
    public void putBodyParam(String key, Object value, boolean ignoreIfNull) {
        super.putBodyParam(key, value, ignoreIfNull);
    }

    @Override
    public void putBodyParams(Map params) {
        super.putBodyParams(params);
    }

    @Override
    public void putBodyParams(Map params, boolean ignoreIfNull) {
        super.putBodyParams(params, ignoreIfNull);
    }

    @Override
    public ApiRequest setRequestExecutor(Executor requestExecutor) {
        return super.setRequestExecutor(requestExecutor);
    }

    /**
     * Success is intercepted so that a pending result can trigger another query instead of
     * reaching the callback.
     */
    @Override
    protected void notifySuccess(OrderResult data) {
        onResult(data);
    }

    @Override
    public void putParam(String key, Object value) {
        super.putParam(key, value);
    }

    @Override
    public void putParam(String key, Object value, boolean ignoreIfNull) {
        super.putParam(key, value, ignoreIfNull);
    }

    @Override
    public void putParams(Map params) {
        super.putParams(params);
    }

    @Override
    public void putParams(Map params, boolean ignoreIfNull) {
        super.putParams(params, ignoreIfNull);
    }

    @Override
    protected OrderResult parseData(String data) throws Exception {
        return parseOrderResult(data);
    }

    @Override
    protected void doRequest() {
        // retryCount below 1 means the first attempt, and only that attempt waits 30 seconds
        // before querying.
        if (retryCount < 1) {
            ThreadPoolManager.sleepSeconds(30L);
        }
        super.doRequest();
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public void setRetryIntervalSeconds(int retryIntervalSeconds) {
        this.retryIntervalSeconds = retryIntervalSeconds;
    }

    @Override
    protected String getPath() {
        return "order/state";
    }

    @Override
    protected RequestConfig customizeConfig(RequestConfig config) {
        config.setMethod(RequestMethod.GET);
        return config;
    }

    @Override
    protected String getApiName() {
        return TAG;
    }

    /**
     * Each query counts as one attempt (doRequest counts it). Once maxRetryTimes is exceeded, the
     * last pending result goes out as success. For example, with maxRetryTimes 2, two pending
     * results trigger retries and the third is delivered.
     */
    protected void onResult(OrderResult result) {
        if (!result.needRetry()) {
            super.notifySuccess(result);
        } else {
            if (retryCount <= maxRetryTimes) {
                retryRequest(config);
            } else {
                // In this case the caller receives an OrderResult whose needRetry() is still true.
                super.notifySuccess(result);
            }
        }
    }

    protected OrderResult parseOrderResult(String data) throws Exception {
        JSONObject jo = new JSONObject(data);
        // A missing state falls back to RESULT_CODE_FAIL, so an absent field parses as a failure
        // result.
        return new OrderResult(JsonUtils.getInt(jo, "state", OrderResult.RESULT_CODE_FAIL), JsonUtils.getString(jo, "msg"));
    }

    /**
     * Every error qualifies for a retry, whatever its code.
     */
    @Override
    protected boolean shouldRetry(ExError error) {
        return true;
    }

    @Override
    protected int getMaxRetry() {
        return maxRetryTimes;
    }

    /**
     * Returns 60 while retryCount is 0 or 1, then retryIntervalSeconds. For example, with an
     * interval of 10, retryCount values 1, 2 and 3 give delays of 60, 10 and 10.
     */
    @Override
    protected int getRetryDelay() {
        if (retryCount <= 1) {
            return 60;
        } else {
            return retryIntervalSeconds;
        }
    }

}
