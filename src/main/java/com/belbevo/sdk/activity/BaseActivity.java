/*
 * A base class for SDK activities. It looks up layouts, views, strings and other resources by name
 * through ResourceUtils, and wraps toasts, dialogs and one loading dialog. onCreate sets up the
 * window and then, if enabled, starts statistics. onStart, onResume and regaining focus reapply
 * immersive mode. Subclasses opt into fullscreen or immersive mode, or out of statistics, by
 * overriding the three boolean hooks. The loading dialog is built lazily on the UI thread, dropped
 * when hidden, and dismissed on destroy if it is still showing.
 */
package com.belbevo.sdk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.ui.view.LoadingDialog;
import com.belbevo.sdk.ui.view.SDKDialog;
import com.belbevo.sdk.util.ResourceUtils;
import com.belbevo.sdk.util.ScreenUtils;
import com.belbevo.sdk.util.StatusBarUtils;
import com.belbevo.sdk.util.ToastUtils;

public abstract class BaseActivity extends Activity {

  /**
   * Shared by showLoadingDialog, hideLoading and onDestroy. It is touched only inside
   * runOnUiThread or in onDestroy, so always on the main thread.
   */
  private LoadingDialog loadingDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setupWindow runs after super.onCreate but before any subclass calls setContentView, because
    // requestWindowFeature fails if content has already been set.
    setupWindow();
    initStatistics();
  }

  private void initStatistics() {
    if (isInitEnabled()) {
      ConfigManager.getInstance().initStatistics(this);
    }
  }

  /**
   * Return false to skip ConfigManager statistics setup for a screen.
   */
  protected boolean isInitEnabled() {
    return true;
  }

  protected void setupWindow() {
    if (!isFullscreen()) {
      return;
    }
    // This only runs when isFullscreen is true; it removes the title bar and sets the fullscreen
    // window flag.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  protected boolean isFullscreen() {
    return false;
  }

  protected boolean isImmersiveEnabled() {
    return false;
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Immersive mode is reapplied on start, on resume and on focus gain. Each call does nothing
    // unless isImmersiveEnabled returns true.
    applyImmersiveMode();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    applyImmersiveMode();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    // hideLoading skips a finishing activity, so a dialog still showing goes with the window here.
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    super.onDestroy();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      applyImmersiveMode();
    }
  }

  protected void showShortToast(String msg) {
    ToastUtils.show(this, msg);
  }

  protected void showToast(String msg, boolean showLong) {
    ToastUtils.show(this, msg, showLong);
  }

  /**
   * The generic return type lets callers assign without a cast. A mismatched target type fails
   * with ClassCastException at the caller's assignment.
   */
  protected <T extends View> T findViewByName(String name) {
    return ResourceUtils.findView(this, name);
  }

  protected <T extends View> T findViewByName(View contentView, String name) {
    return ResourceUtils.findView(contentView, name);
  }

  protected View inflateLayout(String layoutName, ViewGroup container) {
    return ResourceUtils.inflate(this, layoutName, container);
  }

  protected int getLayoutId(String name) {
    return ResourceUtils.getLayoutId(this, name);
  }

  protected Drawable getDrawable(String name) {
    return ResourceUtils.getDrawable(this, name);
  }

  protected int getStyleId(String name) {
    return ResourceUtils.getStyleId(this, name);
  }

  /**
   * These String-keyed overloads sit beside Context's id-based getString, getDrawable and
   * getColor; passing a String selects the ResourceUtils lookup by name.
   */
  protected String getString(String key) {
    return ResourceUtils.getString(this, key);
  }

  protected String getStringFormatted(String key, Object... formatArgs) {
    return ResourceUtils.getFormattedString(this, key, formatArgs);
  }

  protected int getAnimId(String name) {
    return ResourceUtils.getAnimId(this, name);
  }

  protected int getColorId(String name) {
    return ResourceUtils.getColorOrDrawableId(this, name);
  }

  protected int getColor(String name) {
    return ResourceUtils.getColorOrDimenId(this, name);
  }

  protected ColorStateList getColorStateList(String id) {
    return ResourceUtils.getColorStateList(this, id);
  }

  protected int getDimensionId(String id) {
    return ResourceUtils.getDimensionId(this, id);
  }

  protected int getStringId(String name) {
    return ResourceUtils.getStringId(this, name);
  }

  protected int getViewId(String name) {
    return ResourceUtils.getResId(this, name, "id");
  }

  protected void showView(View view) {
    ResourceUtils.show(view);
  }

  protected void setViewGone(View view, boolean gone) {
    ResourceUtils.setGone(view, gone);
  }

  /**
   * A null EditText yields an empty string, so callers never receive null.
   */
  protected String getInputText(EditText text) {
    if (text == null) {
      return "";
    }
    return text.getText().toString();
  }

  protected boolean isPortrait() {
    return ScreenUtils.isPortrait(this);
  }

  /**
   * Does nothing if the activity is already finishing. runOnUiThread runs finish at once on the UI
   * thread and posts it from any other thread, so background callbacks can call this.
   */
  protected void finishSafely() {
    if (isFinishing()) {
      return;
    }
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        finish();
      }
    });
  }

  protected Activity getActivity() {
    return this;
  }

  protected void showConfirmDialog(CharSequence message,
      DialogInterface.OnClickListener yesListener) {
    // Confirm dialogs have no title and use the belbevo_sure label. A subclass wanting another
    // label uses showCustomButtonDialog.
    showDialog(null, message, getString("belbevo_sure"), yesListener);
  }

  protected void showTitledConfirmDialog(String title, CharSequence message,
      DialogInterface.OnClickListener yesListener) {
    showDialog(title, message, getString("belbevo_sure"), yesListener);
  }

  protected void showCustomButtonDialog(CharSequence message, String yesBtnText,
      DialogInterface.OnClickListener yesListener) {
    showDialog(null, message, yesBtnText, yesListener);
  }

  protected void showMessageDialog(CharSequence message) {
    // A single-button dialog whose button only dismisses it.
    showDialog(null, message, getString("belbevo_sure"), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
  }

  protected void showMessageDialogThenFinish(CharSequence message) {
    // Closes the activity after the user acknowledges the message.
    showDialog(null, message, getString("belbevo_sure"), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        finishSafely();
      }
    });
  }

  protected void showMessageDialogWithButton(CharSequence message, String buttonText) {
    showDialog(null, message, buttonText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
  }

  /**
   * Every single-button helper above passes through here, so a change here affects all of them.
   */
  protected void showDialog(String title, CharSequence message, String yesBtnText,
      DialogInterface.OnClickListener yesListener) {
    SDKDialog.showTitledButtonDialog(this, title, message, yesBtnText, yesListener);
  }

  protected void showChoiceDialog(CharSequence message, DialogInterface.OnClickListener noListener,
      DialogInterface.OnClickListener yesListener) {
    showTwoButtonDialog(message, getString("belbevo_cancel"), noListener,
        getString("belbevo_sure"), yesListener);
  }

  protected void showTwoButtonDialog(CharSequence message, String noBtnText,
      DialogInterface.OnClickListener noListener, String yesBtnText,
      final DialogInterface.OnClickListener yesListener) {
    showFullDialog(null, message, noBtnText, noListener, yesBtnText, yesListener);
  }

  /**
   * Both two-button helpers end here with the same SDKDialog call.
   */
  protected void showFullDialog(String title, CharSequence message, String noBtnText,
      DialogInterface.OnClickListener noListener, String yesBtnText,
      final DialogInterface.OnClickListener yesListener) {
    SDKDialog.showTitledDualDialog(this, title, message, noBtnText, noListener, yesBtnText, yesListener);
  }

  protected void showLoading() {
    showLoadingDialog(null);
  }

  /**
   * Skipped when the activity is not alive. The message is used only when the dialog is first
   * built; a later call with new text reuses the existing dialog until hideLoading clears it.
   */
  protected void showLoadingDialog(final String msg) {
    if (!AppHelper.isActivityAlive(this)) {
      return;
    }
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (loadingDialog == null) {
          loadingDialog = new LoadingDialog.LoadingDialogBuilder(BaseActivity.this)
              .setMessage(msg)
              .create();
        }
        loadingDialog.show();
      }
    });
  }

  protected void hideLoading() {
    if (!AppHelper.isActivityAlive(this)) {
      return;
    }
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
          loadingDialog.dismiss();
          // Dropping the reference makes the next showLoadingDialog build a fresh dialog with its
          // own message.
          loadingDialog = null;
        }
      }
    });
  }

  protected void applyImmersiveMode() {
    if (!isImmersiveEnabled()) {
      return;
    }
    StatusBarUtils.applyImmersive(getWindow());
  }
}
