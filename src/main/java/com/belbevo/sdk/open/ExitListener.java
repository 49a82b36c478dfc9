package com.belbevo.sdk.open;

/**
 * 退出回调
 */
public interface ExitListener {

    /** 确认退出，游戏应结束 */
    void onGameExit();

    /** 由游戏显示自己的退出对话框 */
    void onShowGameExitDialog();
}
