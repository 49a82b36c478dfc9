/*
 * Activation request built on InitApi, sent as POST to the path "activation" and named by its
 * simple class name.
 */
package com.belbevo.sdk.api;

import com.belbevo.sdk.util.net.RequestConfig;
import com.belbevo.sdk.util.net.RequestMethod;

/**
 * 激活请求（继承 InitApi）
 */
public class ActivationApi extends InitApi {

    /**
     * Package-private, so only classes in com.belbevo.sdk.api can create it.
     */
    ActivationApi() {}

    @Override
    protected String getApiName() {
        return getClass().getSimpleName();
    }

    @Override
    protected RequestConfig customizeConfig(RequestConfig config) {
        config.setMethod(RequestMethod.POST);
        return config;
    }

    @Override
    protected String getPath() {
        // getUrl joins this path to the base URL, so base "x" gives "x/activation".
        return "activation";
    }
}
