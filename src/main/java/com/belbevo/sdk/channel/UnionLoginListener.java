package com.belbevo.sdk.channel;

/**
 * 联合登录结果回调
 */
public interface UnionLoginListener {

    /** 联合登录成功 */
    void onSuccess(ChannelUserData data);

    /** 联合登录失败 */
    void onFail(String msg);
}
