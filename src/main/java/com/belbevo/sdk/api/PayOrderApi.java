/*
 * Creates a payment order on the order path and parses the order number, product id and optional
 * own-pay details into a PayOrder. Unless the SDK config allows duplicate orders, execute checks
 * the caller's order id against a comma-separated record string kept in preferences. A known id
 * fails at once with ORDER_REPEAT, and a new id is recorded before the request is sent.
 * handleError deletes the record so the same id can be submitted again. checkResponse treats a
 * missing order number as invalid data.
 */
package com.belbevo.sdk.api;

import android.text.TextUtils;

import com.belbevo.sdk.bean.PayOrder;
import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.ErrorMessages;
import com.belbevo.sdk.core.SdkConfigs;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.util.CryptoUtils;
import com.belbevo.sdk.util.JsonUtils;
import com.belbevo.sdk.util.PrefsUtils;
import com.belbevo.sdk.util.StringUtils;

import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * 订单创建接口请求
 */
public class PayOrderApi extends ApiRequest<PayOrder> {

    /**
     * This holds the encoded form of the caller's order id, and the record string stores and
     * matches this encoded value, not the raw id.
     */
    private String cpOrder;
    /**
     * Read once in the constructor from SdkConfigs. When it is true, no order record is read,
     * written or removed.
     */
    private boolean duplicateAllowed;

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
    protected PayOrder parseData(String data) throws Exception {
        return parsePayOrder(data);
    }

    public PayOrderApi(String cpOrder) {
        this.cpOrder = CryptoUtils.encode(cpOrder);
        this.duplicateAllowed = SdkConfigs.load(context).isAllowDuplicatedOrder();
    }

    @Override
    public void execute() {
        // The check comes before the record. Because the id is saved before the request, a second
        // execute with the same id, even while this one is still running, finds the id and is
        // rejected.
        if (!duplicateAllowed) {
            if (!isNewOrder()) {
                // Fails without sending anything, passing through this class's handleError and
                // then ApiRequest's.
                handleError(new ExError(ErrorMessages.ORDER_REPEAT, ErrorMessages.getMessage(AppHelper.getContext(), ErrorMessages.ORDER_REPEAT)));
                return;
            }
            saveRecord();
        }
        super.execute();
    }

    @Override
    protected boolean shouldRetry(ExError error) {
        // A repeat-order error is never retried, and all other errors fall through to the base
        // rule.
        if (error.getCode() == ErrorMessages.ORDER_REPEAT) {
            return false;
        }
        return super.shouldRetry(error);
    }

    @Override
    protected void handleError(ExError error) {
        // Removing the record lets the same order id be submitted again after a failure.
        if (!duplicateAllowed) {
            removeRecord();
        }
        super.handleError(error);
    }

    /**
     * An empty id is always treated as new, so orders without an id are never deduplicated.
     * Matching is a substring test on the whole comma-joined string.
     */
    private boolean isNewOrder() {
        if (TextUtils.isEmpty(cpOrder)) {
            return true;
        }
        String allRecords = PrefsUtils.getString("order", "");
        if (TextUtils.isEmpty(allRecords) || !allRecords.contains(cpOrder)) {
            return true;
        }
        return false;
    }

    /**
     * Appends "id," so every entry ends with a comma, which removeRecord relies on when it deletes
     * "id,". For example, an empty store plus a1 gives "a1,", and adding b2 gives "a1,b2,".
     */
    private void saveRecord() {
        if (TextUtils.isEmpty(cpOrder)) {
            return;
        }
        String allRecords = PrefsUtils.getString("order", "");
        StringBuilder sb = new StringBuilder(allRecords);
        if (!sb.toString().contains(cpOrder)) {
            sb.append(cpOrder);
            sb.append(",");
            allRecords = sb.toString();
            PrefsUtils.put("order", allRecords);
        }
    }

    private void removeRecord() {
        if (TextUtils.isEmpty(cpOrder)) {
            return;
        }
        String allRecords = PrefsUtils.getString("order", "");
        if (allRecords.contains(cpOrder)) {
            // Deletes the id together with its trailing comma. For example, "a1,b2," minus a1
            // gives "b2,".
            allRecords = allRecords.replace(cpOrder + ",", "");
            PrefsUtils.put("order", allRecords);
        }
    }

    @Override
    protected String getPath() {
        return "order";
    }

    @Override
    protected String getApiName() {
        return getClass().getSimpleName();
    }

    /**
     * ownPay is optional, and without it the PayOrder's url, params, callback and method stay
     * unset. url and parameter are passed through StringUtils.decode, while callbackUrl and method
     * are stored as received.
     */
    protected PayOrder parsePayOrder(String data) throws Exception {
        JSONObject jo = new JSONObject(data);
        PayOrder payOrder = new PayOrder();
        payOrder.setOrder(JsonUtils.getString(jo, "orderNo"));
        payOrder.setSdkProductId(JsonUtils.getString(jo, "channelGoodsId"));

        JSONObject joOwn = jo.optJSONObject("ownPay");
        if (joOwn != null) {
            payOrder.setUrl(StringUtils.decode(JsonUtils.getString(joOwn, "url")));
            payOrder.setParams(StringUtils.decode(JsonUtils.getString(joOwn, "parameter")));
            payOrder.setCallback(JsonUtils.getString(joOwn, "callbackUrl"));
            payOrder.setMethod(JsonUtils.getString(joOwn, "method"));
        }
        return payOrder;
    }

    @Override
    protected ApiResponse checkResponse(ApiResponse<PayOrder> response) {
        // Only the order number is required, and an empty one turns the response into the
        // invalid-data error.
        if (response.getData() == null || TextUtils.isEmpty(response.getData().getOrder())) {
            response.setCode(ErrorMessages.RESPONSE_DATA_INVALID);
            response.setMsg(ErrorMessages.getMessage(context, ErrorMessages.RESPONSE_DATA_INVALID));
        }
        return response;
    }
}
