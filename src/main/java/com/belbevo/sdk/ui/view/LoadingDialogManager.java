/*
 * Keeps one shared loading dialog for the process, built lazily behind a double-checked lock on
 * the volatile instance. Every read and write of the dialog field happens inside work handed to
 * AppHelper.runOnUiThread, so showing and hiding are serialized on the UI thread.
 */
package com.belbevo.sdk.ui.view;

import android.app.Activity;

import com.belbevo.sdk.core.AppHelper;

public class LoadingDialogManager {
    private volatile static LoadingDialogManager instance;
    private LoadingDialog dialog;

    private LoadingDialogManager() {
    }

    public static LoadingDialogManager getInstance() {
        if (instance == null) {
            synchronized (LoadingDialogManager.class) {
                if (instance == null) {
                    instance = new LoadingDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Hides any current dialog first, so the field tracks at most one dialog; a null or finishing
     * activity then gets no new dialog.
     */
    public void show(final Activity activity) {
        hide();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new LoadingDialog.LoadingDialogBuilder(activity)
                        .setMessage(null).create();
                dialog.show();
            }
        });
    }

    public void hide() {
        // Checked on the UI thread, after any show posted before this call has made its dialog.
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    return;
                }
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared even when dismiss throws, so a later show or hide never touches the
                // stale dialog.
                dialog = null;
            }
        });
    }
}
