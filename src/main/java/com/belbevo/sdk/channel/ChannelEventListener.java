package com.belbevo.sdk.channel;

/**
 * 渠道事件回调
 */
public interface ChannelEventListener {

    /** 渠道推送的事件，参数为json字符串 */
    void onEvent(String event, String jsonParam);
}
