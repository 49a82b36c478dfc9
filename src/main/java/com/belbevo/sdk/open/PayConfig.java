/*
 * Describes one purchase request: a price kept as text, a quantity as a long, a custom field, a
 * signature, the server and role ids, and the product name and id. It implements Serializable, so
 * an instance can be passed through standard Java serialization. Every field has a plain getter
 * and setter, and none of them checks the values it receives.
 */
package com.belbevo.sdk.open;

import java.io.Serializable;

/**
 * 支付参数
 */
public class PayConfig implements Serializable {
    /**
     * Fixed at 1 so that data serialized earlier still loads after compatible changes to the
     * class; changing it makes such older data fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 支付金额
     */
    private String price;
    /**
     * 购买数量
     */
    private long quantity;
    /**
     * 自定义字段
     */
    private String customInfo;
    /**
     * 签名字段
     */
    private String sign;
    /**
     * 服务器id
     */
    private String serverId;
    /**
     * 角色id
     */
    private String roleId;
    /**
     * 商品名称
     */
    private String productName;
    /**
     * 商品id
     */
    private String productId;

    public String getPrice() {
        return price;
    }

    /**
     * The price is stored as text exactly as given; no number format or range is checked here.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public long getQuantity() {
        return quantity;
    }

    /**
     * Any long, including zero or a negative value, is stored without a check.
     */
    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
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

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        // Every field, including sign and customInfo, appears in the output, and null strings
        // print as 'null'.
        return "PayConfig{" +
                "price='" + price + '\'' +
                ", quantity=" + quantity +
                ", customInfo='" + customInfo + '\'' +
                ", sign='" + sign + '\'' +
                ", serverId='" + serverId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", productName='" + productName + '\'' +
                ", productId='" + productId + '\'' +
                '}';
    }
}
