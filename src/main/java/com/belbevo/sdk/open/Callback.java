package com.belbevo.sdk.open;

/**
 * 异步请求结果回调
 *
 * @param <T> 成功时返回的数据类型
 */
public interface Callback<T> {

    /** 请求成功 */
    void onSuccess(T data);

    /** 请求失败 */
    void onError(ExError error);
}
