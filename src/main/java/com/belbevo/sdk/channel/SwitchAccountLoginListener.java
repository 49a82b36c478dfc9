/*
 * Dialog button handler that dismisses the dialog and opens the switch-account login screen with
 * the channel's ID as a string, such as "1005" for the Mi channel.
 */
package com.belbevo.sdk.channel;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 切换账号对话框的点击监听，打开切换账号界面<br/>
 */
class SwitchAccountLoginListener implements DialogInterface.OnClickListener {

    final Channel channel;
    final Activity activity;

    SwitchAccountLoginListener(Channel channel, Activity activity) {
        this.channel = channel;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        LoginActivity.startSwitchAccount(activity, String.valueOf(channel.getChannelId(activity)));
    }
}
