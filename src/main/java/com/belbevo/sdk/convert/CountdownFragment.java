/*
 * Base fragment for screens with a code-sending button, offering two timers. The first is a short
 * CountDownTimer that greys a button and shows a shrinking seconds suffix on its label. The second
 * is the shared CountdownTimerManager, started for the SMS interval with this fragment as
 * listener. startCountDown marks counting, restyles the button and starts the local timer, and
 * that timer's onFinish restores the label and style and clears counting. The manager callbacks
 * here are empty for subclasses to override, and one loading dialog is kept that is shown only
 * while the activity is alive.
 */
package com.belbevo.sdk.convert;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.Button;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.fragment.BaseFragment;
import com.belbevo.sdk.ui.view.LoadingDialog;
import com.belbevo.sdk.util.CountdownTimerManager;

abstract class CountdownFragment extends BaseFragment implements CountdownTimerManager.CountdownListener
{
    /**
     * 默认发送验证码间隔
     */
    protected static int smsIntervalSeconds = 60;
    /**
     * 默认倒计时显示秒数
     */
    protected static int countdownSeconds = 3;
    /**
     * 按钮可用时的背景
     */
    protected int enabledBackground;

    /**
     * 按钮不可用时的背景
     */
    protected int disabledBackground;

    /**
     * 是否正在倒计时
     */
    protected boolean counting;

    /**
     * Built lazily once by createCountDownTimer, reused for every later countdown, and cancelled
     * in onDestroy.
     */
    protected CountDownTimer countDownTimer;

    /**
     * Recreated after each hideLoading, so a message passed to showLoadingWithMessage takes effect
     * only when no dialog currently exists.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void setupHost(Bundle savedInstanceState)
    {
        super.setupHost(savedInstanceState);
        // Resolves the two button backgrounds by resource name. setButtonEnabled depends on these,
        // so it must not run before setupHost.
        counting = false;
        enabledBackground = getDrawableId("belbevo_selector_btn");
        disabledBackground = getDrawableId("belbevo_shape_btn_forbidden");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops later ticks and onFinish from touching the button after the fragment is destroyed.
        if(null != countDownTimer){
            try
            {
                countDownTimer.cancel();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showLoading()
    {
        showLoadingWithMessage(null);
    }

    @Override
    protected void showLoadingWithMessage(String message)
    {
        if (!AppHelper.isActivityAlive(activity))
        {
            return;
        }
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingDialog.LoadingDialogBuilder(activity).setMessage(message).create();
        }
        // Avoids showing the same dialog twice when showLoading is called repeatedly.
        if (loadingDialog.isShowing())
        {
            return;
        }
        loadingDialog.show();
    }

    @Override
    protected void hideLoading()
    {
        if (!AppHelper.isActivityAlive(activity))
        {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
            // Clearing the reference makes the next show build a fresh dialog with that call's
            // message.
            loadingDialog = null;
        }
    }

    /**
     * Only restyles the button's text colour and background; it never calls setEnabled.
     */
    protected void setButtonEnabled(final Button button, final boolean enabled)
    {
        if (button == null)
        {
            return;
        }
        button.setTextColor(getTextColor(enabled));
        button.setBackgroundResource(getBackgroundRes(enabled));
    }

    private int getBackgroundRes(final boolean enabled)
    {
        return enabled ? enabledBackground : disabledBackground;
    }

    private int getTextColor(final boolean enabled)
    {
        return getColor(enabled ? "belbevo_white" : "belbevo_gray_737373");
    }

    /**
     * 创建倒计时
     *
     * @param button   需要倒计时的按钮
     * @return 生成的定时器
     */
    protected CountDownTimer createCountDownTimer(final Button button)
    {
        final String originBtnText = button.getText().toString();
        // The timer is built only once, so the button and label captured on the first call stay
        // bound to it. Later calls return that same timer regardless of the button passed.
        if(null == countDownTimer){
            // Runs countdownSeconds, 3 by default, with one tick per second.
            countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000)
            {
                @Override
                public void onTick(final long millisUntilFinished)
                {
                    if(!AppHelper.isActivityAlive(activity) || null == button){
                        return;
                    }
                    // Rounds to the nearest second: 2980 ms gives 3 and 1990 ms gives 2. A value
                    // that rounds to 0 is shown as 1.
                    int seconds = Math.round(millisUntilFinished / 1000.0f);
                    if (seconds <= 0)
                    {
                        seconds = 1;
                    }
                    // On reaching 2, a delayed post shows (1) a second later, so the label reaches
                    // (1) even if no tick arrives near one second remaining before onFinish.
                    if (seconds == 2)
                    {
                        button.setText(originBtnText + "(" + seconds + ")");
                        // 剩余2秒时，1秒后将按钮显示为(1)
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                button.setText(originBtnText + "(1)");
                            }
                        }, 1000);
                    }
                    else
                    {
                        button.setText(originBtnText + "(" + seconds + ")");
                    }
                }

                @Override
                public void onFinish()
                {
                    // Cleared before the activity check, so counting resets even when the UI is
                    // gone.
                    counting = false;
                    if(!AppHelper.isActivityAlive(activity) || null == button){
                        return;
                    }
                    button.setText(originBtnText);
                    setButtonEnabled(button, true);
                }
            };
        }
        return countDownTimer;
    }

    protected void startCountDown(final Button button)
    {
        if (button == null)
        {
            return;
        }
        // Set before the timer starts and cleared in the timer's onFinish.
        counting = true;
        setButtonEnabled(button, false);
        createCountDownTimer(button).start();
    }

    protected boolean isCounting()
    {
        return counting;
    }

    /**
     * Empty CountdownTimerManager callbacks for subclasses to override. They are separate from the
     * local timer's onTick and onFinish.
     */
    @Override
    public void onPrepare()
    {

    }

    @Override
    public void onTick(int sec)
    {
    }

    @Override
    public void onFinish()
    {

    }

    protected void startCodeTimer(){
        // Starts the shared manager for smsIntervalSeconds, 60 by default, with this fragment
        // receiving its callbacks.
        CountdownTimerManager.getInstance().start(smsIntervalSeconds,this);
    }


    protected void registerListener(){
        // Registers this fragment as a listener without starting a countdown.
        CountdownTimerManager.getInstance().register(this);
    }


    protected void cancelTimer(){
        // Stops the shared manager's countdown. The local button timer is not affected.
        CountdownTimerManager.getInstance().stop();
    }

}
