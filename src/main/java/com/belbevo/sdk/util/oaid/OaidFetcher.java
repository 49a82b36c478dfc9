package com.belbevo.sdk.util.oaid;

import android.content.Context;

import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.util.executor.ThreadPools;

/**
 * 获取设备 OAID
 */
public class OaidFetcher {

    public OaidFetcher() {
    }

    /** 获取 OAID，在主线程回调且只回调一次 */
    public void fetchOaid(Context context, final SimpleCallback<OaidResult> callback) {
        // No OAID provider library ships with this SDK, so the answer is an empty OAID. Init goes
        // on only from this callback, so it is always delivered.
        ThreadPools.getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                callback.callback(new OaidResult(""));
            }
        });
    }
}
