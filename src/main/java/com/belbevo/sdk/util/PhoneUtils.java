/*
 * Opens the system dialer with a number filled in, without placing the call itself.
 */
package com.belbevo.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 电话工具
 */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    /** 打开拨号界面（ACTION_DIAL 不需要 CALL_PHONE 权限） */
    public static void callPhone(Context context, String number) {
        // The number is concatenated as is, so a null number becomes the text "tel:null".
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Callers pass the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app able to handle ACTION_DIAL this throws ActivityNotFoundException.
        context.startActivity(intent);
    }
}
