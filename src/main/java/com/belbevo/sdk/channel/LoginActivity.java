/*
 * Runs the switch-account flow by starting the MiCommplatform login again and, on success, passing
 * the account on to Channel's union login. Every result goes to the login listener held by the
 * Channel singleton, so a switch reports through whichever listener the latest login set. A
 * successful union login here is reported as a switch-account success, not as a new login.
 */
package com.belbevo.sdk.channel;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/**
 * 切换账号登录：重新拉起小米登录，联合登录后回调切换账号成功
 */
class LoginActivity {

    private static final String TAG = ChannelLogUtil.makeLogTag("LoginActivity");

    private LoginActivity() {
    }

    /** 打开切换账号界面 */
    static void startSwitchAccount(final Activity activity, String channelId) {
        ChannelLogUtil.d(TAG, "startSwitchAccount channelId " + channelId);
        final Channel channel = Channel.getInstance();
        // The listener runs later, when the login screen finishes, so the activity and the channel
        // are captured for that call.
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                // Same codes as Channel.MyLogin; results go to the listener of the latest login.
                switch (code) {
                    case -18006:
                        // 登录操作正在进行中
                        break;
                    case 0:
                        // Code 0 is taken as success and goes on to union login with the returned
                        // account.
                        unionLogin(channel, activity, accountInfo);
                        break;
                    case -12:
                        channel.callbackLoginCancel(channel.myLoginListener);
                        break;
                    default:
                        // Any other code is reported as a login failure with an empty message.
                        channel.callbackLoginFail(channel.myLoginListener, "");
                        break;
                }
            }
        });
    }

    private static void unionLogin(final Channel channel, Activity activity, MiAccountInfo accountInfo) {
        ChannelUserInfo userInfo = new ChannelUserInfo();
        userInfo.setUid(accountInfo.getUid());
        // The same extras as Channel.loginSuccess, so the server sees the same channel account.
        userInfo.addExtra("username", "MI");
        userInfo.addExtra("nikename", accountInfo.getNikename());
        userInfo.addExtra("session", accountInfo.getSessionId());
        channel.doUnionLogin(activity, userInfo, new UnionLoginListener() {
            @Override
            public void onSuccess(ChannelUserData channelUserData) {
                channel.callbackSwitchAccountSuccess(channel.myLoginListener, channelUserData);
            }

            @Override
            public void onFail(String error) {
                channel.callbackLoginFail(channel.myLoginListener, error);
            }
        });
    }
}
