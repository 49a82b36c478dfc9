/*
 * Shows a short or long toast from any thread by posting Toast creation to the UI thread through
 * AppHelper.
 */
package com.belbevo.sdk.util;

import android.content.Context;
import android.widget.Toast;

import com.belbevo.sdk.core.AppHelper;

/**
 * Toast 工具，可在任意线程调用
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    /** 短时 toast */
    public static void show(Context context, String msg) {
        show(context, msg, false);
    }

    /** isLong 为 true 时长时显示 */
    public static void show(Context context, final String msg, final boolean isLong) {
        // The application context keeps the pending Runnable from holding on to an Activity.
        final Context appContext = context.getApplicationContext();
        // Callers include the JS bridge and request threads; a toast needs the UI thread.
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // msg and isLong are captured as finals, so later changes by the caller do not
                // affect the toast.
                Toast.makeText(appContext, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
