/*
 * Routes events by ID: an AUTH_TYPE event with a non-null JSON parameter starts a one-off
 * anti-addiction check of the pay type in FcmHeartbeatManager.
 */
package com.belbevo.sdk.core;

import android.text.TextUtils;

public class AuthEvents {
    /** auth */
    public static final String AUTH_TYPE = "Auth";

    public static final String OPEN_ID = "OpenId";

    public static final String BIRTHDAY = "Birthday";

    public static final String IS_AUTH = "IsAuth";

    public static final String FROM_WHERE = "FromWhere";

    static void onEvent(String eventID, String jsonParam) {
        if (TextUtils.equals(AuthEvents.AUTH_TYPE, eventID)) {
            // Only whether the parameter is present matters; its content is not read.
            if (jsonParam != null) {
                FcmHeartbeatManager.getInstance().requestFcmCheck(FcmHeartbeatManager.CHECK_PAY);
            }
        }
    }
}
