package com.belbevo.sdk.open;

/**
 * 登录结果回调，在主线程回调
 */
public interface LoginListener {

    /** 登录成功 */
    void onLoginSuccess(UserInfo userInfo);

    /** 用户取消登录 */
    void onLoginCancel();

    /** 登录失败 */
    void onLoginFail(String msg);

    /** 通知游戏切换账号：游戏应回到登录界面重新登录 */
    void onNoticeGameToSwitchAccount();

    /** 切换账号成功 */
    void onSwitchAccountSuccess(UserInfo userInfo);
}
