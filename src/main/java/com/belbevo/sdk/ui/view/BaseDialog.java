/*
 * Base dialog for SDK screens that can show itself without disturbing a hidden navigation bar, and
 * that gives subclasses shortcuts for finding views, inflating layouts, reading resources by name
 * and showing toasts. Every resource and toast helper resolves names against the context from
 * AppHelper.getContext(), not the dialog's own context, and hands the work to ResourceUtils or
 * ToastUtils. The navigationBarHidden flag is set through setHideNavigationBar and read only in
 * show(), so it must be set before the dialog is shown.
 */
package com.belbevo.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.util.ResourceUtils;
import com.belbevo.sdk.util.StatusBarUtils;
import com.belbevo.sdk.util.ToastUtils;

/**
 * <p>
 * 封装一些其他UI类的操作
 * </p>
 */
public abstract class BaseDialog extends Dialog {
    /**
     * Read only when show() runs, so changing it while the dialog is already on screen has no
     * effect until the next show().
     */
    protected boolean navigationBarHidden;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setHideNavigationBar(boolean hideNavigationBar) {
        this.navigationBarHidden = hideNavigationBar;
    }

    @Override
    public void show() {
        // The window is made non-focusable before super.show() so that showing it does not take
        // input focus. The navigation bar is then hidden on the shown window, and only after that
        // is focusability restored. If getWindow() is null, the flag changes are skipped but the
        // dialog is still shown.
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

    protected void dismissDialog() {
        this.dismiss();
    }

    protected void showShortToast(String msg) {
        ToastUtils.show(AppHelper.getContext(), msg);
    }

    protected void showToast(String msg, boolean isLong) {
        ToastUtils.show(AppHelper.getContext(), msg, isLong);
    }

    /**
     * Turns the name into an id of type "id" and searches this dialog's views with
     * Dialog.findViewById, so it finds nothing until content has been set on the dialog.
     */
    protected <T extends View> T findViewByResName(String resName) {
        int viewId = ResourceUtils.getResId(AppHelper.getContext(), resName, "id");
        return findViewById(viewId);
    }

    /**
     * Unlike findViewByResName, this searches under the given root instead of the dialog's
     * content.
     */
    protected <T extends View> T findChildView(View rootView, String resName) {
        return ResourceUtils.findView(rootView, resName);
    }

    protected View inflateLayout(String layoutResName, ViewGroup parentView) {
        return ResourceUtils.inflate(AppHelper.getContext(), layoutResName, parentView);
    }

    protected int getIntegerId(String resName) {
        return ResourceUtils.getIntegerId(AppHelper.getContext(), resName);
    }

    protected Drawable getDrawable(String resName) {
        return ResourceUtils.getDrawable(AppHelper.getContext(), resName);
    }

    protected int getDrawableId(String resName) {
        return ResourceUtils.getDrawableId(AppHelper.getContext(), resName);
    }

    protected String getString(String resName) {
        return ResourceUtils.getString(AppHelper.getContext(), resName);
    }

    protected String formatString(String resName, Object... args) {
        return ResourceUtils.getFormattedString(AppHelper.getContext(), resName, args);
    }

    protected int getDimenId(String resName) {
        return ResourceUtils.getColorOrDimenId(AppHelper.getContext(), resName);
    }

    protected int getAnimId(String resName) {
        return ResourceUtils.getAnimId(AppHelper.getContext(), resName);
    }

    protected int getColor(String resName) {
        return ResourceUtils.getColorOrDrawableId(AppHelper.getContext(), resName);
    }

    protected ColorStateList getColorStateList(String resName) {
        return ResourceUtils.getColorStateList(AppHelper.getContext(), resName);
    }

    protected int getStyleId(String resName) {
        return ResourceUtils.getStyleId(AppHelper.getContext(), resName);
    }

    protected int getArrayId(String resName) {
        return ResourceUtils.getArrayId(AppHelper.getContext(), resName);
    }

    protected int getViewId(String resName) {
        return ResourceUtils.getResId(AppHelper.getContext(), resName, "id");
    }

    protected void showView(View v) {
        ResourceUtils.show(v);
    }

    protected void setViewGone(View v, boolean isGone) {
        ResourceUtils.setGone(v, isGone);
    }

    /**
     * A null EditText yields an empty string rather than throwing, so callers can read optional
     * fields the same way.
     */
    protected String getTextOf(EditText editText) {
        if (null == editText) {
            return "";
        }

        return editText.getText().toString();
    }

}
