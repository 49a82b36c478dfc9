/*
 * Dismisses the dialog, then asks the game to switch accounts through the channel's stored login
 * listener; nothing is sent if no login has happened.
 */
package com.belbevo.sdk.channel;

import android.content.DialogInterface;

/**
 * 切换账号对话框的点击监听，通知游戏切换账号<br/>
 */
class SwitchAccountNoticeListener implements DialogInterface.OnClickListener {

    final Channel channel;

    SwitchAccountNoticeListener(Channel channel) {
        this.channel = channel;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        channel.callbackNoticeGameToSwitchAccount(channel.myLoginListener);

    }
}
