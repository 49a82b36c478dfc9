/*
 * Reads the device OAID by reflection on a cached-executor thread and hands the result to the main
 * thread. fetchOaid is the entry point: readOaid does the blocking reflective call off the main
 * thread, then the result is posted to the main executor and wrapped in an OaidResult. Any
 * failure, including a missing provider class, becomes an empty string, so the callback fires
 * exactly once on every path.
 */
package com.belbevo.sdk.util.oaid;

import android.content.Context;

import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.util.Logger;
import com.belbevo.sdk.util.executor.ThreadPools;
import com.belbevo.sdk.util.reflect.MethodInvoker;

/**
 * 获取设备 OAID
 */
public class OaidFetcher {
    private static final String TAG = Logger.makeLogTag("OaidFetcher");
    /** 小米系统提供 OAID 的类，实例方法 getOAID(Context) */
    private static final String PROVIDER_CLASS = "com.android.id.impl.IdProviderImpl";

    public OaidFetcher() {
    }

    /** 获取 OAID，在主线程回调且只回调一次 */
    public void fetchOaid(final Context context, final SimpleCallback<OaidResult> callback) {
        // Init goes on only from this callback, so it is always delivered: "" when the device has
        // no provider or the call fails.
        ThreadPools.getCachedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread, so the reflective lookup never blocks the UI thread.
                final String oaid = readOaid(context);
                // A second hop back to the main executor, so callers may touch views inside the
                // callback.
                ThreadPools.getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(new OaidResult(oaid));
                    }
                });
            }
        });
    }

    /** 反射调用系统的 OAID 接口，取不到时为空串 */
    private static String readOaid(Context context) {
        try {
            // A no-argument public constructor is required; if the class is absent,
            // ClassNotFoundException lands in the catch below.
            Object provider = Class.forName(PROVIDER_CLASS).newInstance();
            // The parameter type is given explicitly as Context, because the concrete class of
            // context would not match the declared signature.
            Object oaid = MethodInvoker.invokeMethod(provider, "getOAID",
                    new Class<?>[]{Context.class}, new Object[]{context});
            // A null return is folded into "" so callers only ever need to check for an empty
            // string.
            return oaid == null ? "" : oaid.toString();
        } catch (Throwable e) {
            // Throwable is caught, so errors such as a missing method or an exception thrown
            // inside the target are logged rather than passed on.
            Logger.w(TAG, "no OAID from " + PROVIDER_CLASS, e);
            return "";
        }
    }
}
