package com.belbevo.sdk.channel;

/**
 * 渠道初始化结果回调
 */
public interface ChannelInitListener {

    /** 初始化成功 */
    void onSuccess();

    /** 初始化失败 */
    void onFail(String msg);
}
