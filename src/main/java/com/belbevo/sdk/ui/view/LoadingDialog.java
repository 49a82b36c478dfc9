/*
 * Loading indicator dialog that its nested builder creates from the "belbevo_loading" layout and
 * the "belbevo_style_loading" style, with no text shown.
 */
package com.belbevo.sdk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.belbevo.sdk.util.ResourceUtils;

public class LoadingDialog extends Dialog {

    private static final boolean DEBUG_MODE = false;

    public LoadingDialog(Activity context) {
        super(context);
    }

    public LoadingDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    protected LoadingDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        super.show();
    }

    public static class LoadingDialogBuilder {

        private Activity activity;

        public LoadingDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public LoadingDialogBuilder setMessage(String msg) {
            // the message is not shown
            return this;
        }

        /**
         * Returns a new dialog on each call without showing it; the caller shows it and later
         * dismisses it.
         */
        public LoadingDialog create() {
            final LoadingDialog dialog = new LoadingDialog(activity,
                    ResourceUtils.getStyleId(activity, "belbevo_style_loading"));
            View view = ResourceUtils.inflate(activity, "belbevo_loading", null);
            dialog.setContentView(view);
            // Both outside touches and the back key are disabled, so the dialog stays up until
            // code calls dismiss().
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
