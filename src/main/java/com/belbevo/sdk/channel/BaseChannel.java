/*
 * Gives channel implementations one helper per listener event. Each helper skips a null listener
 * and otherwise posts the listener call through AppHelper.runOnUiThread, so subclasses can report
 * results from whatever thread their vendor SDK uses. Subclasses such as Channel call these
 * helpers from their SDK callbacks and keep the listener objects in their own fields, since this
 * class declares no fields. Union login is handed to ChannelUtil, and subclasses relay its
 * UnionLoginListener results through the login helpers.
 */
package com.belbevo.sdk.channel;

import android.app.Activity;

import com.belbevo.sdk.core.ChannelBase;
import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.open.ExitListener;
import com.belbevo.sdk.open.SimpleCallback;

/**
 * 渠道基类，所有回调都切换到主线程执行。
 */
public abstract class BaseChannel extends ChannelBase {
    /**
     * 执行联合登录
     */
    protected void doUnionLogin(Activity activity, ChannelUserInfo info, final UnionLoginListener listener) {
        // Delegates to ChannelUtil and passes the listener through unchanged, so the caller's
        // onSuccess and onFail decide what the game is told; Channel.loginSuccess wraps them in
        // callbackLoginSuccess and callbackLoginFail.
        ChannelUtil.doUnionLogin(activity, info, listener);
    }

    /**
     * Left empty, so channels built on this class receive no ChannelEventListener events unless
     * they override it.
     */
    @Override
    public void setupEventReceiver(final ChannelEventListener listener) {

    }

    protected void callbackUnionLoginSuccess(final ChannelUserData data, final UnionLoginListener listener) {
        // A null listener drops the event silently, with no log, and every helper below uses the
        // same check.
        if (listener != null) {
            // The arguments are final so the Runnable can capture them; the listener later runs on
            // the UI thread with the references passed to this call.
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(data);
                }
            });
        }
    }

    protected void callbackUnionLoginFail(final UnionLoginListener listener, final String msg) {
        if (listener != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(msg);
                }
            });
        }
    }

    protected void callbackInitSuccess(final ChannelInitListener listener) {
        if (listener != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    protected void callbackInitFail(final ChannelInitListener listener, final String msg) {
        if (listener != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(msg);
                }
            });
        }
    }

    /**
     * Used after a union login succeeds; the ChannelUserData reaches the game unchanged.
     */
    protected void callbackLoginSuccess(final ChannelLoginListener listener, final ChannelUserData user) {
        if (listener != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginSuccess(user);
                }
            });
        }
    }

    protected void callbackLoginCancel(final ChannelLoginListener listener) {
        if (listener != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginCancel();
                }
            });
        }
    }

    protected void callbackLoginFail(final ChannelLoginListener listener, final String msg) {
        if (listener != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginFail(msg);
                }
            });
        }
    }

    /**
     * Only tells the game to start its own account switch and carries no user data, unlike
     * callbackSwitchAccountSuccess, which reports a user.
     */
    protected void callbackNoticeGameToSwitchAccount(final ChannelLoginListener listener) {
        if (listener != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onNoticeGameToSwitchAccount();
                }
            });
        }
    }

    protected void callbackSwitchAccountSuccess(final ChannelLoginListener listener, final ChannelUserData user) {
        if (listener != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSwitchAccountSuccess(user);
                }
            });
        }
    }

    /**
     * A completed payment maps to ChannelPayListener.onFinished, while cancel and failure go to
     * onCancel and onFail below.
     */
    protected void callbackPaySuccess(final ChannelPayListener listener) {
        if (listener != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFinished();
                }
            });
        }
    }

    protected void callbackPayCancel(final ChannelPayListener listener) {
        if (listener != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel();
                }
            });
        }
    }

    protected void callbackPayFail(final ChannelPayListener listener, final String msg) {
        if (listener != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(msg);
                }
            });
        }
    }

    /**
     * Channel.showExit calls this only when the Mi exit callback returns code 10001.
     */
    protected void callbackGameExit(final ExitListener listener) {
        if (listener != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onGameExit();
                }
            });
        }
    }

    protected void callbackOnShowGameExitDialog(final ExitListener listener) {
        if (listener != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onShowGameExitDialog();
                }
            });
        }
    }

    /**
     * The result is passed on even when it is null, and Channel.doChannelIDAuth sends null before
     * any union login, so callbacks must handle that case.
     */
    protected void callbackChannelAuthFinish(final SimpleCallback<AuthResult> callback, final AuthResult result) {
        if (callback != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.callback(result);
                }
            });
        }
    }
}
