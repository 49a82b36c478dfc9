package com.belbevo.sdk.open;

/**
 * 只有一个结果的简单回调
 *
 * @param <T> 结果类型
 */
public interface SimpleCallback<T> {

    /** 返回结果 */
    void callback(T result);
}
