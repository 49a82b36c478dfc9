/*
 * Shows a blocking notice screen whose message and buttons are set by launch flags, and hands the
 * user's choice back to FcmHeartbeatManager. start packs six values into an Intent. onCreate reads
 * them from saved state or from the extras, binds the three buttons, picks the submit label, and
 * may start a ten-second exit countdown. Clicks pass through ClickGuard and lead to one of four
 * outcomes: a channel ID auth whose result is forwarded, an empty AuthResult for retry, null for
 * close or acknowledge, or an app exit. Every path finishes the activity.
 */
package com.belbevo.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevo.sdk.channel.AuthResult;
import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.FcmHeartbeatManager;
import com.belbevo.sdk.core.SdkFacade;
import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.util.ApkInstaller;
import com.belbevo.sdk.util.ClickGuard;
import com.belbevo.sdk.util.Logger;

public class AntiAddictionActivity extends BaseActivity implements View.OnClickListener {

  /**
   * These keys are shared by the launch Intent extras and the saved-instance Bundle, so loadState
   * reads both sources with the same names.
   */
  private static final String FROM_PAY_KEY = "FromPay";
  private static final String MSG_KEY = "Msg";
  private static final String GUEST_KEY = "Guest";
  private static final String FORCE_EXIT_KEY = "ForceExit";
  private static final String SHOW_RETRY_BTN_KEY = "ShowRetryBtn";
  private static final String SHOW_CLOSE_BTN_KEY = "ShowCloseBtn";

  /**
   * updateViews acts on these flags. A guest with ID auth supported gets a verify button.
   * Otherwise forceExit makes it an exit button, and forceExit without a retry button also starts
   * the countdown.
   */
  public static void start(Context context, boolean fromPay, String msg, boolean isGuest,
      boolean forceExit, boolean showRetryBtn, boolean showCloseBtn) {
    Intent intent = new Intent(context, AntiAddictionActivity.class);
    intent.putExtra(FROM_PAY_KEY, fromPay);
    intent.putExtra(MSG_KEY, msg);
    intent.putExtra(GUEST_KEY, isGuest);
    intent.putExtra(FORCE_EXIT_KEY, forceExit);
    intent.putExtra(SHOW_RETRY_BTN_KEY, showRetryBtn);
    intent.putExtra(SHOW_CLOSE_BTN_KEY, showCloseBtn);
    AppHelper.startActivity(context, intent);
  }

  private static final String TAG = Logger.makeLogTag("AntiAddictionActivity");
  private String msg;
  private boolean isGuest;
  private boolean forceExit;
  /**
   * This flag is not saved with the others; loadState queries SdkFacade for it again on every
   * creation.
   */
  private boolean verifyEnabled;
  private boolean showRetryBtn;
  private boolean showCloseBtn;
  private boolean fromPay;

  private TextView contentText;
  private ImageView closeBtn;
  private Button submitBtn;
  private Button retryBtn;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId("belbevo_activity_fcm"));
    loadState(savedInstanceState);
    bindViews();
    updateViews();
  }

  /**
   * Saved state takes precedence over the Intent. If neither exists, every field keeps its default
   * (false or null), so the screen shows empty text and the belbevo_got_it label.
   */
  private void loadState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      fromPay = savedInstanceState.getBoolean(FROM_PAY_KEY);
      msg = savedInstanceState.getString(MSG_KEY);
      isGuest = savedInstanceState.getBoolean(GUEST_KEY);
      forceExit = savedInstanceState.getBoolean(FORCE_EXIT_KEY);
      // A missing retry or close flag defaults to false, which hides that button.
      showRetryBtn = savedInstanceState.getBoolean(SHOW_RETRY_BTN_KEY, false);
      showCloseBtn = savedInstanceState.getBoolean(SHOW_CLOSE_BTN_KEY, false);
    } else {
      Bundle bundle = getIntent().getExtras();
      if (bundle != null) {
        fromPay = bundle.getBoolean(FROM_PAY_KEY);
        msg = bundle.getString(MSG_KEY);
        isGuest = bundle.getBoolean(GUEST_KEY);
        forceExit = bundle.getBoolean(FORCE_EXIT_KEY);
        showRetryBtn = bundle.getBoolean(SHOW_RETRY_BTN_KEY, false);
        showCloseBtn = bundle.getBoolean(SHOW_CLOSE_BTN_KEY, false);
      }
    }
    verifyEnabled = SdkFacade.getInstance().isIdAuthSupported();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putString(MSG_KEY, msg);
    outState.putBoolean(GUEST_KEY, isGuest);
    outState.putBoolean(FORCE_EXIT_KEY, forceExit);
    outState.putBoolean(SHOW_RETRY_BTN_KEY, showRetryBtn);
    outState.putBoolean(SHOW_CLOSE_BTN_KEY, showCloseBtn);
    outState.putBoolean(FROM_PAY_KEY, fromPay);
    super.onSaveInstanceState(outState);
  }

  private void bindViews() {
    contentText = findViewByName("belbevo_content_tv");
    closeBtn = findViewByName("belbevo_close_btn");
    closeBtn.setOnClickListener(this);

    submitBtn = findViewByName("belbevo_submit_btn");
    submitBtn.setOnClickListener(this);

    retryBtn = findViewByName("belbevo_retry_btn");
    retryBtn.setOnClickListener(this);
  }

  private void updateViews() {
    contentText.setText(msg);
    if (showCloseBtn) {
      showView(closeBtn);
    } else {
      setViewGone(closeBtn, true);
    }

    if (showRetryBtn) {
      showView(retryBtn);
    } else {
      setViewGone(retryBtn, true);
    }

    // The verify label is shown only for a guest when ID auth is supported; verify checks the same
    // two conditions, so the label and the click action stay in step.
    if (isGuest && verifyEnabled) {
      submitBtn.setText(getString("belbevo_do_verify"));
    } else {
      submitBtn.setText(getString(forceExit ? "belbevo_exit_game" : "belbevo_got_it"));
      // For example, with forceExit true, showRetryBtn false and a non-guest, the label is
      // belbevo_exit_game and the countdown starts. With a retry button shown, no countdown runs,
      // so the user can still pick retry.
      if (!showRetryBtn && forceExit) {
        startExitCountdown();
      }
    }
  }

  private void verify() {
    // Whenever the button is not a verify button, this branch either exits the app (forceExit) or
    // reports null and closes.
    if (!isGuest || !verifyEnabled) {
      if (forceExit) {
        exitGame();
      } else {
        finishWithResult(null);
      }
      return;
    }

    SdkFacade.getInstance().doChannelIDAuth(this, new SimpleCallback() {
      @Override
      public void callback(Object o) {
        // The callback value is cast to AuthResult, so any other non-null type throws
        // ClassCastException here.
        onVerifyResult((AuthResult) o);
      }

      public void onVerifyResult(AuthResult authResult) {
        finishWithResult(authResult);
      }
    });
  }

  /**
   * Clears the stored FCM info and stops the heartbeat before closing and exiting the app. Unlike
   * the other paths, it does not call onAuthFinish.
   */
  private void exitGame() {
    SdkFacade.getInstance().setFcmInfo(null);
    FcmHeartbeatManager.getInstance().stop();
    finishSafely();
    ApkInstaller.exitApp(AppHelper.getContext());
  }

  private void finishWithResult(AuthResult result) {
    FcmHeartbeatManager.getInstance().onAuthFinish(result, fromPay);
    finishSafely();
  }

  @Override
  public void onBackPressed() {
    // The back key is ignored on this screen.
  }

  @Override
  public void onClick(View v) {
    // Taps that ClickGuard reports as too fast are dropped before any action runs.
    if (ClickGuard.isFastClick()) {
      return;
    }
    if (v.equals(closeBtn)) {
      onCloseClick();
    } else if (v.equals(submitBtn)) {
      verify();
    } else if (v.equals(retryBtn)) {
      onRetryClick();
    }
  }

  private void onRetryClick() {
    // Retry sends a new, non-null AuthResult, which the receiver can tell apart from the null sent
    // by close and acknowledge.
    finishWithResult(new AuthResult());
  }

  private void onCloseClick() {
    finishWithResult(null);
  }

  /**
   * Ticks once per second for ten seconds and shows the remaining seconds on the submit button.
   * When it ends, it finishes and exits without the FCM info and heartbeat cleanup that exitGame
   * performs.
   */
  private void startExitCountdown() {
    Logger.w(TAG, "倒计时退出游戏...");
    new CountDownTimer(10 * 1000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Ticks that arrive after the activity is gone are ignored, so no dead view is updated.
        if (!AppHelper.isActivityAlive(AntiAddictionActivity.this) || submitBtn == null) {
          return;
        }

        // Rounds to the nearest second: 9,980 ms gives 10 and 1,500 ms gives 2. The result is then
        // clamped to at least 1.
        int seconds = Math.round((float) millisUntilFinished / 1000);
        if (seconds <= 0) {
          seconds = 1;
        }
        // CountDownTimer schedules no tick once less than one interval remains, so a tick showing
        // "1" may never arrive. At 2, a delayed post writes "1" one second later, so the label
        // reaches 1 before onFinish.
        if (seconds == 2) {
          submitBtn.setText(
              getStringFormatted("belbevo_exit_game_count_down", String.valueOf(seconds)));
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              submitBtn.setText(getStringFormatted("belbevo_exit_game_count_down", "1"));
            }
          }, 1000);
        } else {
          submitBtn.setText(
              getStringFormatted("belbevo_exit_game_count_down", String.valueOf(seconds)));
        }
      }

      @Override
      public void onFinish() {
        finishSafely();
        ApkInstaller.exitApp(AppHelper.getContext());
      }
    }.start();
  }
}
