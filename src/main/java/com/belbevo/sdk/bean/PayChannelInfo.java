/*
 * Pairs one PayConfig with one PayType through plain getters and setters; both start null, and
 * nothing checks that they belong together.
 */
package com.belbevo.sdk.bean;

import com.belbevo.sdk.open.PayConfig;

/**
 * 支付渠道信息.
 */
public class PayChannelInfo {
    private PayConfig payConfig;
    private PayType payType;

    public PayType getPayType() {
        return payType;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    public PayConfig getPayConfig() {
        return payConfig;
    }

    public void setPayConfig(PayConfig payConfig) {
        this.payConfig = payConfig;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
