package com.belbevo.sdk.open;

/**
 * 释放SDK完成回调
 */
public interface ReleaseListener {

    /** 释放完成 */
    void onFinish();
}
