/*
 * Reports a game heartbeat with GET to user/heartbeat/anti and reads the returned play-limit state
 * into a LimitInfo. parseData delegates to parseHeartbeat. checkResponse then rejects any result
 * whose limited type lies outside 1 to 3 by rewriting the response code and message to the
 * invalid-data error. getMaxRetry and getRetryDelay supply 3 and 2 to the base class's retry
 * handling.
 */
package com.belbevo.sdk.api;

import com.belbevo.sdk.bean.LimitInfo;
import com.belbevo.sdk.core.ErrorMessages;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.util.JsonUtils;
import com.belbevo.sdk.util.net.RequestConfig;
import com.belbevo.sdk.util.net.RequestMethod;

import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * 游戏心跳上报
 */
public class HeartbeatApi extends ApiRequest<LimitInfo> {

    /**
     * The public overrides from here through putParams only delegate to ApiRequest and change
     * nothing.
     */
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
    protected LimitInfo parseData(String data) throws Exception {
        return parseHeartbeat(data);
    }

    @Override
    protected String getPath() {
        return "user/heartbeat/anti";
    }

    @Override
    protected String getApiName() {
        return getClass().getSimpleName();
    }

    @Override
    protected RequestConfig customizeConfig(RequestConfig config) {
        config.setMethod(RequestMethod.GET);
        return config;
    }

    /**
     * These values give the base class a retry limit of 3 and a delay value of 2 for this request.
     */
    @Override
    protected int getMaxRetry() {
        return 3;
    }

    @Override
    protected int getRetryDelay() {
        return 2;
    }

    /**
     * Parses a JSON object string. A malformed string throws from the JSONObject constructor, and
     * the exception propagates out of parseData.
     */
    protected LimitInfo parseHeartbeat(String data) throws Exception {
        JSONObject jo = new JSONObject(data);
        LimitInfo result = new LimitInfo();
        // "type" is read with no explicit default, so a missing value yields JsonUtils' own
        // fallback, which checkResponse then tests against the range 1 to 3.
        result.setLimitedType(JsonUtils.getInt(jo, "type"));
        result.setMsg(JsonUtils.getString(jo, "content"));
        // isGuest defaults to 0 when absent, so a missing field means not a guest. Only the exact
        // value 1 marks a guest; 2 would also read as false.
        result.setGuest(JsonUtils.getInt(jo, "isGuest", 0) == 1);
        return result;
    }

    /**
     * Null data fails this check, and so do types such as 0 or 4, while types 1, 2 and 3 pass. The
     * same response object is returned in every case and is modified in place only on failure.
     */
    @Override
    protected ApiResponse checkResponse(ApiResponse<LimitInfo> response) {
        // 限制类型只接受 1 到 3
        if (response.getData() == null
                || response.getData().getLimitedType() < 1
                || response.getData().getLimitedType() > 3) {
            response.setCode(ErrorMessages.RESPONSE_DATA_INVALID);
            response.setMsg(ErrorMessages.getMessage(context, ErrorMessages.RESPONSE_DATA_INVALID));
        }
        return response;
    }
}
