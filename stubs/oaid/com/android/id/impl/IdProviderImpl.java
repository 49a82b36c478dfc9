/*
 * Stand-in for the phone's OAID provider: the system class through which a Xiaomi phone gives apps its OAID.
 * The phone provides it and the app does not ship it, so it is compiled as test source only. It answers one
 * OAID for this device, made once at random and the same on every call.
 */
package com.android.id.impl;

import android.content.Context;

import java.security.SecureRandom;

public class IdProviderImpl {
    /**
     * Unlike a phone's lasting OAID, this value changes with every new process.
     */
    private static final String OAID = String.format("%016x", new SecureRandom().nextLong());

    public String getOAID(Context context) {
        return OAID;
    }
}
