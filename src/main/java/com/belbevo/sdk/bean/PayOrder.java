/*
 * Mutable holder for an order string, a product id, a url, a method, params and callback text, all
 * plain strings with no parsing or validation. The product id is exposed as sdkProductId, although
 * its setter parameter is named productId.
 */
package com.belbevo.sdk.bean;

/**
 * 支付订单信息.
 */
public class PayOrder {
    private String order; // 订单
    private String sdkProductId; // 商品Id
    private String url; // 支付地址
    /**
     * These three fields have no description; they are stored and returned exactly as set, null
     * included.
     */
    private String method;
    private String params;
    private String callback;

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getSdkProductId() {
        return sdkProductId;
    }

    public void setSdkProductId(String productId) {
        this.sdkProductId = productId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    /**
     * Object.toString is used, so the order fields never appear in the output.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
