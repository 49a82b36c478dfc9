// Stand-in for the Xiaomi game SDK, written for this project (not the real SDK).
package com.xiaomi.gamecenter.sdk;

/** 支付结果回调，成功时 code 为 0 */
public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
