/*
 * Fetches the available payment types with GET on pay/type. parsePayTypes expects a JSON array and
 * keeps entries that are objects, pass PayType.isValid and do not repeat an earlier type id and
 * channel pair. checkResponse then rejects an empty list as invalid data. On success, onPayTypes
 * stores the list in global data and saves the configuration before the base success notification.
 */
package com.belbevo.sdk.api;

import com.belbevo.sdk.bean.PayType;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.ErrorMessages;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.util.JsonUtils;
import com.belbevo.sdk.util.net.RequestConfig;
import com.belbevo.sdk.util.net.RequestMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取支付方式列表
 */
public class PayTypeApi extends ApiRequest<List<PayType>> {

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
     * Success is routed through onPayTypes so the list is persisted first.
     */
    @Override
    protected void notifySuccess(List<PayType> data) {
        onPayTypes(data);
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
    protected List<PayType> parseData(String data) throws Exception {
        return parsePayTypes(data);
    }

    @Override
    protected String getPath() {
        return "pay/type";
    }

    @Override
    protected RequestConfig customizeConfig(RequestConfig config) {
        config.setMethod(RequestMethod.GET);
        return config;
    }

    @Override
    protected String getApiName() {
        return getClass().getSimpleName();
    }

    protected List<PayType> parsePayTypes(String data) throws Exception {
        List<PayType> payTypes = new ArrayList<>();
        // A body that is not an array makes the JSONArray constructor throw, so parseData fails
        // instead of producing an empty list.
        JSONArray array = new JSONArray(data);
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for entries that are not objects, and those entries
                // are skipped.
                JSONObject jo = array.optJSONObject(i);
                if (jo != null) {
                    int type = JsonUtils.getInt(jo, "typeId");
                    // payChannelId defaults to 0 when missing, while typeId is read with no
                    // explicit default.
                    int channel = JsonUtils.getInt(jo, "payChannelId", 0);
                    String typeName = JsonUtils.getString(jo, "typeName");
                    final PayType payType = new PayType(type, channel, typeName);
                    // The first occurrence wins. For example, entries (typeId 2, channel 0)
                    // followed by (2, 0) with another name keep only the first, while (2, 1) is
                    // kept as a different channel.
                    if (payType.isValid() && !containsType(payTypes, payType)) {
                        payTypes.add(payType);
                    }
                }
            }
        }
        return payTypes;
    }

    /**
     * Two entries match by type id and channel alone, ignoring the name. A null or empty list, or
     * a null candidate, gives false.
     */
    private boolean containsType(List<PayType> payTypes, PayType payType) {
        if (payTypes == null || payTypes.isEmpty() || payType == null) {
            return false;
        }
        for (PayType type : payTypes) {
            if (type.getTypeId() == payType.getTypeId() && type.getChannel() == payType.getChannel()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected ApiResponse checkResponse(ApiResponse<List<PayType>> response) {
        // An empty array, or one whose entries were all skipped, fails here.
        if (response.getData() == null || response.getData().isEmpty()) {
            response.setCode(ErrorMessages.RESPONSE_DATA_INVALID);
            response.setMsg(ErrorMessages.getMessage(context, ErrorMessages.RESPONSE_DATA_INVALID));
        }
        return response;
    }

    protected void onPayTypes(List<PayType> types) {
        // The list is set, then saved, then notified, so code that reads global data after the
        // notification sees the new list.
        ConfigManager.getInstance().getGlobalData(context).setPayTypes(types);
        ConfigManager.getInstance().save(context);
        super.notifySuccess(types);
    }
}
