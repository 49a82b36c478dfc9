/*
 * Requests a captcha as a BaseVoidApi call to user/transfer/captcha, named after its runtime
 * class, with no config changes.
 */
package com.belbevo.sdk.api;

/**
 * 获取验证码
 */
public class CaptchaApi extends BaseVoidApi {

    @Override
    protected String getPath() {
        return "user/transfer/captcha";
    }

    @Override
    protected String getApiName() {
        return getClass().getSimpleName();
    }
}
