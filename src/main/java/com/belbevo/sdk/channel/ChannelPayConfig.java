/*
 * Holds the details of one purchase, combining what the game supplied with what the order request
 * returned. The two-argument constructor copies price, quantity, server, role, product name and
 * product id from a PayConfig. It copies the channel product id, order number, request url,
 * method, params and callback from a PayOrder. Setters allow any field to be changed afterwards.
 */
package com.belbevo.sdk.channel;

import com.belbevo.sdk.bean.PayOrder;
import com.belbevo.sdk.open.PayConfig;

/**
 * 渠道支付配置信息
 */
public class ChannelPayConfig {

    private String price;               //价格
    private long quantity;              //购买数量
    private String serverId;            //服务器Id
    private String roleId;              //游戏内角色Id
    private String productName;         //商品名称
    private String cpProductId;         //CP自定义商品id
    private String sdkProductId;        //渠道SDK商品id
    private String sdkOrder;            //SDK订单号
    private String url;                 //请求地址
    private String method;              //请求方式
    private String params;              //请求参数
    private String callback;            //回调信息


    /**
     * Leaves every string field null and quantity at 0 until setters fill them.
     */
    public ChannelPayConfig() {

    }

    /**
     * Both arguments are read at once, so a null PayConfig or PayOrder throws
     * NullPointerException. Field values are taken at this moment, so later changes to either
     * source are not seen here.
     */
    public ChannelPayConfig(PayConfig payConfig, PayOrder payOrder) {
        this.price = payConfig.getPrice();
        this.quantity = payConfig.getQuantity();
        this.serverId = payConfig.getServerId();
        this.roleId = payConfig.getRoleId();
        this.productName = payConfig.getProductName();
        // The game's product id is kept as cpProductId, separate from the channel's sdkProductId
        // taken from the order below.
        this.cpProductId = payConfig.getProductId();

        this.sdkProductId = payOrder.getSdkProductId();
        this.sdkOrder = payOrder.getOrder();
        this.url = payOrder.getUrl();
        this.method = payOrder.getMethod();
        this.params = payOrder.getParams();
        this.callback = payOrder.getCallback();
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getQuantity() {
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public String getSdkProductId() {
        return sdkProductId;
    }

    public void setSdkProductId(String sdkProductId) {
        this.sdkProductId = sdkProductId;
    }

    public String getSdkOrder() {
        return sdkOrder;
    }

    public void setSdkOrder(String sdkOrder) {
        this.sdkOrder = sdkOrder;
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

    @Override
    public String toString() {
        // Prints every field, including url, params and callback, and shows null fields as null.
        return "ChannelPayConfig{" +
                "price='" + price + '\'' +
                ", quantity=" + quantity +
                ", serverId='" + serverId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", productName='" + productName + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", sdkProductId='" + sdkProductId + '\'' +
                ", sdkOrder='" + sdkOrder + '\'' +
                ", url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", params='" + params + '\'' +
                ", callback='" + callback + '\'' +
                '}';
    }
}
