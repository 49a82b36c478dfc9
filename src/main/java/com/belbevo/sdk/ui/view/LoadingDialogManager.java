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
        if (dialog == null) {
            return;
        }
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
