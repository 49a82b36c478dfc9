/*
 * Requests a reset of the transfer account: a BaseVoidApi call to user/transfer/account/reset
 * whose customizeConfig switches the method to PUT, named after its runtime class.
 */
package com.belbevo.sdk.api;

import com.belbevo.sdk.util.net.RequestConfig;
import com.belbevo.sdk.util.net.RequestMethod;

/**
 * 申请重置转化账号接口请求
 */
public class AccountResetApi extends BaseVoidApi {

    @Override
    protected String getPath() {
        return "user/transfer/account/reset";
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
