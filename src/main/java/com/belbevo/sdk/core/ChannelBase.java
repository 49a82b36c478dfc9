/*
 * Base for channel implementations of IChannel that sends the context, UI-thread posting, toasts,
 * the loading dialog and one- or two-button dialogs to ChannelUtil, so a channel subclass uses
 * those helpers without depending on SDK core classes. Its loading dialog is always shown with
 * null as ChannelUtil's second argument.
 */
package com.belbevo.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.belbevo.sdk.channel.ChannelUtil;
import com.belbevo.sdk.channel.IChannel;

public abstract class ChannelBase implements IChannel {

    protected Context getContext() {
        return ChannelUtil.getContext();
    }

    protected void runOnUiThread(Runnable runnable) {
        ChannelUtil.runOnUiThread(runnable);
    }

    protected void runOnUiThread(Runnable runnable, long delayMillis) {
        ChannelUtil.runOnUiThread(runnable, delayMillis);
    }

    protected void showToast(Context context, String msg, boolean isLongDuration) {
        ChannelUtil.showToast(context, msg, isLongDuration);
    }

    protected void showLoading(Activity activity) {
        ChannelUtil.showLoading(activity, null);
    }

    protected void hideLoading() {
        ChannelUtil.hideLoading();
    }

    protected void showOneBtnDialog(Activity activity, String titleStr, CharSequence contentStr, String btnStr, DialogInterface.OnClickListener btnClickListener) {
        ChannelUtil.showOneBtnDialog(activity, titleStr, contentStr, btnStr, btnClickListener);
    }

    protected void showTwoBtnDialog(Activity activity, String titleStr, CharSequence contentStr, String leftBtnStr, DialogInterface.OnClickListener leftBtnClickListener, String rightBtnStr, DialogInterface.OnClickListener rightBtnClickListener) {
        ChannelUtil.showTwoBtnDialog(activity, titleStr, contentStr, leftBtnStr, leftBtnClickListener, rightBtnStr, rightBtnClickListener);
    }

}
