package com.belbevo.sdk.open;

/**
 * 支付结果回调，在主线程回调
 */
public interface PayListener {

    /** 支付完成 */
    void onFinished(PayResult result);

    /** 用户取消支付 */
    void onCancel();

    /** 支付失败 */
    void onFail(String msg);
}
