/*
 * Registers a transfer account and turns the JSON data string the server returns into a
 * ConvertData. The public setter and parameter overrides only forward to ApiRequest, so callers
 * configure the request the same way as the base class before calling execute. parseData hands the
 * response data to parseAccount. MobileRegisterApi extends this class and reuses that parsing with
 * a different path.
 */
package com.belbevo.sdk.api;

import com.belbevo.sdk.bean.ConvertData;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.util.JsonUtils;

import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * 注册转化账号接口请求
 */
public class AccountRegisterApi extends ApiRequest<ConvertData> {

    /**
     * Every public override from here through putParams only delegates to ApiRequest and adds no
     * behaviour of its own.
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
    protected ConvertData parseData(String data) throws Exception {
        return parseAccount(data);
    }

    @Override
    protected String getPath() {
        return "user/transfer/register/account";
    }

    @Override
    protected String getApiName() {
        // getClass() is the runtime class, so a subclass instance reports its own simple name
        // rather than AccountRegisterApi.
        return getClass().getSimpleName();
    }

    /**
     * Builds a ConvertData from a JSON object string. A malformed string makes the JSONObject
     * constructor throw, and that exception leaves through parseData. A missing field gets
     * whatever JsonUtils returns for an absent key.
     */
    protected ConvertData parseAccount(String data) throws Exception {
        JSONObject jo = new JSONObject(data);
        ConvertData result = new ConvertData();
        result.setUserId(JsonUtils.getLong(jo, "userId"));
        result.setUsername(JsonUtils.getString(jo, "username"));
        result.setPackageName(JsonUtils.getString(jo, "packageName"));
        // The server sends this value under the name "key", and it is stored through setEncKey.
        result.setEncKey(JsonUtils.getString(jo, "key"));
        return result;
    }
}
