/*
 * Binds a transfer account: a BaseVoidApi call to user/transfer/account/bind, sent with PUT set in
 * customizeConfig and named after its runtime simple class name.
 */
package com.belbevo.sdk.api;

import com.belbevo.sdk.util.net.RequestConfig;
import com.belbevo.sdk.util.net.RequestMethod;

public class AccountBindApi extends BaseVoidApi {

    @Override
    protected String getPath() {
        return "user/transfer/account/bind";
    }

    @Override
    protected String getApiName() {
        return getClass().getSimpleName();
    }

    @Override
    protected RequestConfig customizeConfig(RequestConfig config) {
        config.setMethod(RequestMethod.PUT);
        return config;
    }
}
