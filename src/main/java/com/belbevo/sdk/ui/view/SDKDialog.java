/*
 * Alert-style dialog with a title, a scrollable message and up to two buttons, built by a private
 * builder and shown through static helpers. Each helper first checks that the Activity is alive.
 * It then posts to the UI thread, where it fills the builder, creates the dialog and shows it at
 * once without keeping a reference. The builder maps the right button to
 * DialogInterface.BUTTON_POSITIVE and the left button to BUTTON_NEGATIVE, and hides any button
 * whose text is empty. It also copies its navigation bar flag to the dialog, which show() reads.
 */
package com.belbevo.sdk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.util.ResourceUtils;
import com.belbevo.sdk.util.StringUtils;
import com.belbevo.sdk.util.StatusBarUtils;

/**
 * 通用的Alert类型对话框
 *
 */
public class SDKDialog extends Dialog {

    /**
     * Set by the builder from its own flag and read only in show().
     */
    private boolean navigationBarHidden;

    public SDKDialog(Context context) {
        super(context);
    }

    public SDKDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SDKDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Collects settings; nothing is applied until create(). Fields left unset stay null or false,
     * which create() treats as hidden buttons, no message and not cancelable.
     */
    private static class SDKDialogBuilder {

        private Context context;
        private String title;
        private CharSequence message;
        private String rightBtnText;
        private OnClickListener rightListener;
        private String leftBtnText;
        private OnClickListener leftListener;
        private boolean cancelable;
        private boolean navigationBarHidden;

        public SDKDialogBuilder(Context context) {
            this.context = context;
        }

        public SDKDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SDKDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public SDKDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public SDKDialogBuilder setHideNavigationBar(boolean hideNavigationBar) {
            this.navigationBarHidden = hideNavigationBar;
            return this;
        }

        public SDKDialogBuilder setRightButton(String btnText, OnClickListener listener) {
            this.rightBtnText = btnText;
            this.rightListener = listener;
            return this;
        }

        public SDKDialogBuilder setLeftButton(String btnText, OnClickListener listener) {
            this.leftBtnText = btnText;
            this.leftListener = listener;
            return this;
        }

        public SDKDialog create() {
            // Each create() inflates a fresh layout, so one builder can produce several
            // independent dialogs.
            final SDKDialog dialog = new SDKDialog(context, ResourceUtils.getStyleId(context, "belbevo_style_dialog"));
            View layout = ResourceUtils.inflate(context, "belbevo_dialog", null);
            dialog.setContentView(layout);

            // The layout must contain views named belbevo_content_tv, belbevo_title_tv,
            // belbevo_left_btn and belbevo_right_btn, because each is used directly.
            TextView messageTv = ResourceUtils.findView(layout, "belbevo_content_tv");
            TextView titleTv = ResourceUtils.findView(layout, "belbevo_title_tv");
            // An empty or null title falls back to the "belbevo_tips" string.
            titleTv.setText(TextUtils.isEmpty(title) ? ResourceUtils.getString(context, "belbevo_tips") : title);

            TextView leftBtnTv = ResourceUtils.findView(layout, "belbevo_left_btn");
            TextView rightBtnTv = ResourceUtils.findView(layout, "belbevo_right_btn");
            // The right button is shown only when it has text; with text but no listener it stays
            // visible and a tap does nothing.
            if (!TextUtils.isEmpty(rightBtnText)) {
                rightBtnTv.setText(rightBtnText);
                if (null != rightListener) {
                    rightBtnTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click does not dismiss the dialog; the listener receives the
                            // dialog and must dismiss it itself if it should close.
                            rightListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                rightBtnTv.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(leftBtnText)) {
                leftBtnTv.setText(leftBtnText);
                if (null != leftListener) {
                    leftBtnTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Reported as BUTTON_NEGATIVE; as with the right button, closing is
                            // left to the listener.
                            leftListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                leftBtnTv.setVisibility(View.GONE);
            }

            // An empty message leaves whatever text the layout defines; the scrolling movement
            // method lets a long message scroll inside the text view.
            if (!TextUtils.isEmpty(message)) {
                messageTv.setText(message);
                messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());
            }

            // 点击外部不消失
            dialog.setCanceledOnTouchOutside(false);
            // Cancelable defaults to false, so unless setCancelable(true) was called, the back key
            // cannot dismiss the dialog either.
            dialog.setCancelable(cancelable);

            dialog.setHideNavigationBar(navigationBarHidden);

            return dialog;
        }
    }

    @Override
    public void show() {
        // The window is non-focusable while super.show() runs, so showing it does not take input
        // focus. The navigation bar is then hidden on the window and focusability is restored. A
        // null window skips only the flag changes.
        if (navigationBarHidden) {
            Window window = getWindow();
            if (null != window) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            super.show();
            StatusBarUtils.hideNavigationBar(getWindow());
            if (null != window) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        } else {
            super.show();
        }
    }

    public void setHideNavigationBar(boolean hideNavigationBar) {
        this.navigationBarHidden = hideNavigationBar;
    }

    /**
     * 展示一个只有确定按钮的对话框
     *
     * @param context  当前环境
     * @param message  提示内容
     * @param listener 按钮回调
     */
    public static void showConfirmDialog(Context context, CharSequence message, DialogInterface.OnClickListener listener) {
        // Uses the "belbevo_sure" string as the button text.
        showButtonDialog(context, message, ResourceUtils.getString(context, "belbevo_sure"), listener);
    }

    /**
     * 展示一个只有一个按钮的对话框
     *
     * @param context   当前环境
     * @param message   提示内容
     * @param btnText   按钮文本
     * @param listener  按钮回调
     */
    public static void showButtonDialog(Context context, CharSequence message, String btnText,
                                        DialogInterface.OnClickListener listener) {
        // A null title makes the dialog use the "belbevo_tips" string.
        showTitledButtonDialog(context, null, message, btnText, listener);
    }

    /**
     * 展示一个带有标题和一个按钮的对话框
     *
     * @param context   当前环境
     * @param title     标题内容
     * @param message   提示内容
     * @param btnText   按钮文本
     * @param listener  按钮回调
     */
    public static void showTitledButtonDialog(final Context context, final String title, final CharSequence message, final String btnText,
                                              final DialogInterface.OnClickListener listener) {
        // 只在Activity仍存活时展示
        if (!AppHelper.isActivityAlive((Activity) context)) {
            // Gives up silently when the Activity is not alive, so no dialog is shown and no
            // callback ever runs; context must be an Activity, or the cast above throws
            // ClassCastException.
            return;
        }

        // Posting to the UI thread lets callers on any thread use this; the captured final
        // arguments are read when the runnable runs.
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKDialogBuilder builder = new SDKDialogBuilder(context);
                builder.setTitle(StringUtils.isEmpty(title) ? ResourceUtils.getString(context, "belbevo_tips") : title);
                builder.setMessage(message);
                // Helper dialogs are never cancelable, so the single button is the only way out,
                // and only if its listener dismisses the dialog.
                builder.setCancelable(false);
                // With only the right button set, create() hides the left one.
                builder.setRightButton(btnText, listener);
                builder.create().show();
            }
        });

    }

    /**
     * 展示一个带两个按钮的对话框
     *
     * @param context       当前环境
     * @param message       提示文本
     * @param leftBtnText   左边按钮文本
     * @param leftListener   左边按钮回调
     * @param rightBtnText  右边按钮文本
     * @param rightListener  右边按钮回调
     */
    public static void showLeftRightDialog(Context context,
                                           CharSequence message,
                                           String leftBtnText,
                                           OnClickListener leftListener,
                                           String rightBtnText,
                                           OnClickListener rightListener) {
        // A null title falls back to the belbevo_tips string in showTitledDualDialog.
        showTitledDualDialog(context, null, message, leftBtnText, leftListener, rightBtnText, rightListener);
    }

    /**
     * 展示一个取消与确定按钮的对话框
     *
     * @param context       当前环境
     * @param message       提示文本
     * @param leftListener   左边按钮回调
     * @param rightListener  右边按钮回调
     */
    public static void showCancelConfirmDialog(Context context, CharSequence message,
                                               OnClickListener leftListener, OnClickListener rightListener) {
        // Cancel goes on the left and "belbevo_sure" on the right.
        showTitledDualDialog(context, null, message, ResourceUtils.getString(context, "belbevo_cancel"),
                leftListener, ResourceUtils.getString(context, "belbevo_sure"), rightListener);
    }

    /**
     * 展示一个带有标题和两个按钮的对话框
     *
     * @param context       当前环境
     * @param title         标题文本
     * @param message       提示文本
     * @param leftBtnText   左边按钮文本
     * @param leftListener   左边按钮回调
     * @param rightBtnText  右边按钮文本
     * @param rightListener  右边按钮回调
     */
    public static void showTitledDualDialog(final Context context, final String title, final CharSequence message,
                                            final String leftBtnText, final OnClickListener leftListener,
                                            final String rightBtnText,
                                            final OnClickListener rightListener) {
        // 只在Activity仍存活时展示
        if (!AppHelper.isActivityAlive((Activity) context)) {
            // Same liveness check as the one-button helper: nothing happens when the Activity is
            // gone, and context must be an Activity.
            return;
        }

        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKDialogBuilder builder = new SDKDialogBuilder(context);
                builder.setTitle(StringUtils.isEmpty(title) ? ResourceUtils.getString(context, "belbevo_tips") : title);
                builder.setMessage(message);
                builder.setCancelable(false);
                // An empty left text leaves the builder's left button unset, so create() hides it
                // and the dialog shows only the right button, as with showLeftRightDialog given a
                // null leftBtnText.
                if (!TextUtils.isEmpty(leftBtnText)) {
                    builder.setLeftButton(leftBtnText, leftListener);
                }
                // The right button is always passed; if its text is empty too, create() hides it
                // and the dialog has no buttons.
                builder.setRightButton(rightBtnText, rightListener);
                builder.create().show();
            }
        });
    }
}
