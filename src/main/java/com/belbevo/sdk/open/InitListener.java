package com.belbevo.sdk.open;

/**
 * 初始化结果回调，在主线程回调
 */
public interface InitListener {

    /** 初始化成功 */
    void onSuccess(InitResult result);

    /** 初始化失败 */
    void onFail(String msg);
}
