package com.belbevo.sdk.channel;

/**
 * 渠道支付结果回调
 */
public interface ChannelPayListener {

    /** 支付完成 */
    void onFinished();

    /** 取消支付 */
    void onCancel();

    /** 支付失败 */
    void onFail(String msg);
}
