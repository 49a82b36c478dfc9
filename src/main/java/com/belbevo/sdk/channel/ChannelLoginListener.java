package com.belbevo.sdk.channel;

/**
 * 渠道登录结果回调
 */
public interface ChannelLoginListener {

    /** 登录成功 */
    void onLoginSuccess(ChannelUserData data);

    /** 取消登录 */
    void onLoginCancel();

    /** 登录失败 */
    void onLoginFail(String msg);

    /** 通知游戏切换账号 */
    void onNoticeGameToSwitchAccount();

    /** 渠道内切换账号成功 */
    void onSwitchAccountSuccess(ChannelUserData data);
}
