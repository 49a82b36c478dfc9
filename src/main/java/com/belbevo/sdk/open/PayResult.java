/*
 * Reports a finished payment with its price, product id and custom field, the same three values
 * that a PayConfig carries, as mutable strings that stay null until set.
 */
package com.belbevo.sdk.open;

/**
 * 支付结果
 */
public class PayResult {
    /**
     * 支付金额
     */
    private String price;
    /**
     * 商品id
     */
    private String productId;
    /**
     * 自定义字段
     */
    private String customInfo;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    @Override
    public String toString() {
        // Null fields print as 'null' inside the quotes.
        return "PayResult{" +
                "price='" + price + '\'' +
                ", productId='" + productId + '\'' +
                ", customInfo='" + customInfo + '\'' +
                '}';
    }
}
