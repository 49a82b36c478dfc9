/*
 * Wraps the code and message of an order query result. The codes are the four constants, and the
 * two predicates decide whether payment succeeded and whether the order should be queried again.
 */
package com.belbevo.sdk.channel;

/**
 *
 * 订单结果封装类
 */
public class OrderResult {

    /*
     * 订单结果代码
     *      0：订单不存在
     *      1：订单等待处理
     *      2：订单状态为成功
     *      3：订单状态为失败
     */
    public static final int RESULT_CODE_NOT_EXITS = 0;
    public static final int RESULT_CODE_WAITING = 1;
    public static final int RESULT_CODE_SUCCESS = 2;
    public static final int RESULT_CODE_FAIL = 3;

    /**
     * The only constructor always overwrites this default.
     */
    private int resultCode = RESULT_CODE_FAIL;
    private String msg;

    public OrderResult(int resultCode, String msg) {
        this.resultCode = resultCode;
        this.msg = msg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // Shows only the code; msg is left out.
        return "OrderResult{" +
                "status=" + resultCode +
                '}';
    }

    /**
     * 获取订单是否已经支付成功
     */
    public boolean isPaymentSuccess() {
        return this.resultCode == RESULT_CODE_SUCCESS;
    }

    /**
     * 是否需要重试查询
     */
    public boolean needRetry() {
        // True for waiting, failed and any code outside the four constants; false only for
        // not-exists and success.
        return this.resultCode != RESULT_CODE_NOT_EXITS && this.resultCode != RESULT_CODE_SUCCESS;
    }
}
