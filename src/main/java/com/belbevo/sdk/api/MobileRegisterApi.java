/*
 * Reuses the account registration request and its ConvertData parsing, sending to
 * user/transfer/register/mobile and reporting its own class name.
 */
package com.belbevo.sdk.api;

/**
 * 注册手机号转化用户接口请求
 */
public class MobileRegisterApi extends AccountRegisterApi {

    @Override
    protected String getPath() {
        return "user/transfer/register/mobile";
    }

    @Override
    protected String getApiName() {
        return getClass().getSimpleName();
    }
}
