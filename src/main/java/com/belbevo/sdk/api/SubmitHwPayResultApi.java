/*
 * Confirms a Huawei payment at pay/huawei/confirm and ignores the response body, since parseData
 * always yields null.
 */
package com.belbevo.sdk.api;

import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.util.Logger;

public class SubmitHwPayResultApi extends ApiRequest<Void> {

    private static final String TAG = Logger.makeLogTag("SubmitHwPayResultApi");

    @Override
    protected Void parseData(String data) throws Exception {
        return parseVoidResult(data);
    }

    @Override
    protected String getPath() {
        return "pay/huawei/confirm";
    }

    @Override
    protected String getApiName() {
        return TAG;
    }

    protected Void parseVoidResult(String data) throws Exception {
        return null;
    }

    /**
     * Every error counts as retryable, up to 5 attempts with a delay value of 3 between them.
     */
    @Override
    protected boolean shouldRetry(ExError ex) {
        return true;
    }

    @Override
    protected int getRetryDelay() {
        return 3;
    }

    @Override
    protected int getMaxRetry() {
        return 5;
    }

}
