/*
 * Performs SDK initialization: a GET to init whose base URL comes from DomainUrls, chosen by a
 * domain type remembered in preferences and by the debug flag in global data. parseInit builds
 * InitData, and checkResponse requires a non-empty key. On success, onInitSuccess persists the
 * activation flag, the server's domain choice, the base URL and the InitData before the base
 * success notification runs. Before each retry, retryRequest switches the domain and rewrites the
 * request URL, so attempts can move between the two production hosts. getKey hashes app id, packet
 * id and init key into the request key.
 */
package com.belbevo.sdk.api;

import android.text.TextUtils;

import com.belbevo.sdk.bean.GlobalData;
import com.belbevo.sdk.bean.InitData;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.ErrorMessages;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.util.JsonUtils;
import com.belbevo.sdk.util.PrefsUtils;
import com.belbevo.sdk.util.CryptoUtils;
import com.belbevo.sdk.util.net.HttpUtil;
import com.belbevo.sdk.util.net.RequestConfig;
import com.belbevo.sdk.util.net.RequestMethod;

import org.json.JSONObject;

/**
 * 初始化接口请求
 */
class InitApi extends ApiRequest<InitData> {

    @Override
    protected void notifySuccess(InitData result) {
        onInitSuccess(result);
    }

    @Override
    protected InitData parseData(String data) throws Exception {
        return parseInit(data);
    }

    /**
     * The field initializer runs at construction, so the stored type is read once per instance.
     * Later changes by switchDomain affect only this instance until onInitSuccess writes a new
     * value.
     */
    private int domainType = readDomainType();

    /**
     * Normalizes the stored value to 0 or 1. A stored 0 stays 0; anything else, including the
     * default 1 when nothing is stored, becomes 1.
     */
    private int readDomainType() {
        int type = PrefsUtils.get("init_domain_type", 1);
        if (type != 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    protected RequestConfig customizeConfig(RequestConfig config) {
        config.setMethod(RequestMethod.GET);
        return config;
    }

    @Override
    protected String getApiName() {
        return getClass().getSimpleName();
    }

    /**
     * The domain is switched before the URL is rebuilt, so the retry goes to the newly chosen
     * host. In the reverse order, the request would be resent to the old host.
     */
    @Override
    protected void retryRequest(RequestConfig config) {
        switchDomain();
        config.setUrl(getUrl());
        super.retryRequest(config);
    }

    @Override
    protected boolean shouldRetry(ExError error) {
        return ErrorMessages.isRetryable(error);
    }

    @Override
    protected int getMaxRetry() {
        return 3;
    }

    @Override
    protected int getRetryDelay() {
        return 2;
    }

    @Override
    protected String getPath() {
        return "init";
    }

    /**
     * Inside DomainUrls the debug flag takes precedence over domainType, and a non-empty
     * belbevo.baseUrl system property takes precedence over both. In debug mode, switchDomain
     * therefore does not change the URL.
     */
    @Override
    protected String getBaseUrl() {
        boolean debug = ConfigManager.getInstance().getGlobalData(context).isDebug();
        return DomainUrls.getBaseUrl(domainType, debug);
    }

    @Override
    protected String getKey() {
        GlobalData data = ConfigManager.getInstance().getGlobalData(context);

        // The key material is the three values joined by "|". For example, app id 10, packet id 3
        // and init key k give "10|3|k" before hashing.
        String keyStr = data.getAppId() + "|" + data.getPacketId() + "|" + data.getInitKey();
        return CryptoUtils.hash(keyStr);
    }

    /**
     * From type 0 the domain always moves to 1. From type 1 it stays unless retryCount is at least
     * 2 and the current host fails the reachability probe, called with 5000, in which case it
     * falls back to 0. Trace from 1: with retryCount below 2 it keeps 1, and on a later retry it
     * probes and may drop to 0.
     */
    private void switchDomain() {
        if (domainType == 0) {
            domainType = 1;
        } else if (retryCount >= 2) {
            boolean success = HttpUtil.isReachable(getBaseUrl(),5000);
            if (!success) {
                domainType = 0;
            }
        }
    }

    /**
     * Order matters here. Preferences and global data are updated and saved before
     * super.notifySuccess, so the stored configuration already holds this result when the base
     * notification is issued. init_domain_type takes the server's choice, which readDomainType
     * picks up in the next InitApi instance.
     */
    protected void onInitSuccess(InitData result) {
        PrefsUtils.put("isAct","1");
        PrefsUtils.put("init_domain_type", result.getDomainType());
        GlobalData data = ConfigManager.getInstance().getGlobalData(context);
        // getBaseUrl is evaluated again with the current domainType, so it records the host in use
        // after any switches.
        data.setInitUrl(getBaseUrl());
        data.setInitData(result);
        ConfigManager.getInstance().save(context);
        super.notifySuccess(result);
    }

    /**
     * Missing nested objects get explicit defaults. Without an upgrade or notice object, the type
     * is 0; without a channel object, the four channel fields are empty strings. The top-level
     * fields below are read regardless.
     */
    protected InitData parseInit(String data) throws Exception {
        JSONObject jo = new JSONObject(data);
        InitData initData = new InitData();

        // 依次读取出各json子项
        JSONObject joUpgrade = jo.optJSONObject("upgrade");
        if (joUpgrade != null) {
            initData.setUpdateType(JsonUtils.getInt(joUpgrade, "flag", 0));
            initData.setUpdateMsg(JsonUtils.getString(joUpgrade, "info"));
            initData.setUpdateUrl(JsonUtils.getString(joUpgrade, "url"));
        } else {
            initData.setUpdateType(0);
        }

        JSONObject joNotice = jo.optJSONObject("notice");
        if (joNotice != null) {
            initData.setNoticeType(JsonUtils.getInt(joNotice, "type", 0));
            initData.setNoticeUrl(JsonUtils.getString(joNotice, "url"));
            initData.setNoticeTitle(JsonUtils.getString(joNotice, "title"));
            initData.setNoticeContent(JsonUtils.getString(joNotice, "content"));
            initData.setNoticeDisplayCount(JsonUtils.getInt(joNotice, "showTimes"));
        } else {
            initData.setNoticeType(0);
        }

        JSONObject joChannel = jo.optJSONObject("channel");
        if (joChannel != null) {
            initData.setMerId(JsonUtils.getString(joChannel, "mchId"));
            initData.setChannelAppId(JsonUtils.getString(joChannel, "appId"));
            initData.setChannelAppKey(JsonUtils.getString(joChannel, "appKey"));
            initData.setChannelExtraJson(JsonUtils.getString(joChannel, "ext"));
        } else {
            initData.setMerId("");
            initData.setChannelAppId("");
            initData.setChannelAppKey("");
            initData.setChannelExtraJson("");
        }

        initData.setKey(JsonUtils.getString(jo, "ak"));
        initData.setCallbackUrl(JsonUtils.getString(jo, "payCallbackUrl"));
        // showFloatMenu defaults to 1, so the bubble is shown unless the server sends a value
        // other than 1.
        initData.setShowBubble(JsonUtils.getInt(jo, "showFloatMenu", 1) == 1);
        initData.setEnableConvert(JsonUtils.getInt(jo, "enableUserTransfer", 0) == 1);
        initData.setEnableFcm(JsonUtils.getInt(jo, "enableAntiAddiction", 0) == 1);
        // antiAddictionHt is read with no explicit default, so its absence yields JsonUtils' own
        // fallback.
        initData.setIntervalSeconds(JsonUtils.getInt(jo, "antiAddictionHt"));
        initData.setGameUrl(JsonUtils.getString(jo, "h5GameUrl"));
        initData.setReportData(JsonUtils.getInt(jo, "reportMonitorData", 0) == 1);
        // Only an explicit 0 selects domain type 0. A missing value (default 1) or any other value
        // maps to 1, which matches readDomainType's normalization.
        initData.setDomainType(JsonUtils.getInt(jo, "useMainDomain", 1) == 0 ? 0 : 1);
        initData.setRate(JsonUtils.getInt(jo, "currencyRatio"));
        initData.setCurrencyName(JsonUtils.getString(jo, "currencyName"));
        initData.setCustomServicePhone(JsonUtils.getString(jo, "tel"));
        initData.setEnableOwnPay(JsonUtils.getInt(jo, "enableOwnPay", 0) == 1);
        initData.setEnableConvert(JsonUtils.getInt(jo, "enableUserTransfer", 0) == 1);
        initData.setConvertUaUrl(JsonUtils.getString(jo, "userTransferProtocol"));
        return initData;
    }

    @Override
    protected ApiResponse checkResponse(ApiResponse<InitData> response) {
        // The key is the only required field. A null or empty ak turns the response into the
        // invalid-data error even when everything else parsed.
        if (response.getData() == null || TextUtils.isEmpty(response.getData().getKey())) {
            response.setCode(ErrorMessages.RESPONSE_DATA_INVALID);
            response.setMsg(ErrorMessages.getMessage(context, ErrorMessages.RESPONSE_DATA_INVALID));
        }
        return response;
    }
}
