/*
 * Serializable bag of configuration values: update and notice settings, game and callback urls,
 * anti-addiction switches and interval, channel ids and keys, merchant id, conversion and payment
 * switches, a rate, currency name, extra channel text and a service phone number. Defaults are set
 * inline on the fields, so a freshly constructed object already reflects them before any setter
 * runs. No setter validates its input.
 */
package com.belbevo.sdk.bean;

import java.io.Serializable;

/**
 * 初始化接口返回的数据.
 */
public class InitData implements Serializable {
    /**
     * Fixed serialVersionUID keeps serialized instances compatible while fields are only added or
     * kept.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 数据处理标识.
     */
    private String key;
    /**
     * 域名类型.
     */
    private int domainType = 1;
    /**
     * 更新类型.
     */
    private int updateType = 0;
    /**
     * 当前版本提示.
     */
    private String updateMsg;
    /**
     * 新版本下载地址.
     */
    private String updateUrl;
    /**
     * 公告类型.
     */
    private int noticeType = 0;
    /**
     * 公告显示次数.
     */
    private int noticeDisplayCount;
    /**
     * 公告地址.
     */
    private String noticeUrl;
    /**
     * 公告标题.
     */
    private String noticeTitle;
    /**
     * 公告内容.
     */
    private String noticeContent;
    /**
     * 游戏加载地址.
     */
    private String gameUrl;
    /**
     * 是否启用混服.
     */
    private boolean enableMixSdk = false;
    /**
     * 是否启用防沉迷.
     */
    private boolean enableFcm = false;
    /**
     * 防沉迷间隔时间(单位:秒).
     */
    private long intervalSeconds;
    /**
     * 防沉迷接口地址.
     */
    private String fcmUrl;
    /**
     * 渠道应用 ID.
     */
    private String channelAppId;
    /**
     * 渠道应用 Key.
     */
    private String channelAppKey;

    /**
     * 商户号.
     */
    private String merId;
    /**
     * 游戏回调地址.
     */
    private String callbackUrl;
    /**
     * 显示悬浮球.
     */
    private boolean showBubble = true;

    /*** 转换 ***/
    /**
     * 是否启用转换功能.
     */
    private boolean enableConvert = false;
    /**
     * UA转换地址.
     */
    private String convertUaUrl;
    /**
     * Starts false and changes only through setEnableOwnPay.
     */
    private boolean enableOwnPay = false; // 是否使用SDK自己的支付
    /**
     * Starts false and changes only through setReportData.
     */
    private boolean reportData = false; // 是否上报玩家数据
    /**
     * No inline default, so this is 0 until setRate runs; nothing here checks that it is positive,
     * so code that divides by it must handle 0.
     */
    private int rate; // 比例
    /** 币名 */
    private String currencyName;
    /** 渠道数据 */
    private String channelExtraJson;
    /**
     * 客服电话.
     */
    private String customServicePhone;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns 1 until setDomainType runs, because the field starts at 1 rather than the int
     * default 0.
     */
    public int getDomainType() {
        return domainType;
    }

    public void setDomainType(int domainType) {
        this.domainType = domainType;
    }

    /**
     * The explicit initial value 0 equals the int default, so a fresh object reports 0 here and
     * for noticeType alike.
     */
    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    /**
     * No inline default, so this reads 0 until set; no range is enforced, and negative counts are
     * stored as given.
     */
    public int getNoticeDisplayCount() {
        return noticeDisplayCount;
    }

    public void setNoticeDisplayCount(int noticeDisplayCount) {
        this.noticeDisplayCount = noticeDisplayCount;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    /**
     * This switch, like enableFcm, enableConvert, enableOwnPay and reportData, starts false, so
     * each feature reads as off until its setter is called with true.
     */
    public boolean isEnableMixSdk() {
        return enableMixSdk;
    }

    public void setEnableMixSdk(boolean enableMixSdk) {
        this.enableMixSdk = enableMixSdk;
    }

    public boolean isEnableFcm() {
        return enableFcm;
    }

    public void setEnableFcm(boolean enableFcm) {
        this.enableFcm = enableFcm;
    }

    /**
     * The value is a count of seconds; the setter accepts zero or negative numbers unchanged, so
     * code that schedules by it receives whatever was set.
     */
    public long getIntervalSeconds() {
        return intervalSeconds;
    }

    public void setIntervalSeconds(long intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    public String getFcmUrl() {
        return fcmUrl;
    }

    public void setFcmUrl(String fcmUrl) {
        this.fcmUrl = fcmUrl;
    }

    public String getChannelAppId() {
        return channelAppId;
    }

    public void setChannelAppId(String channelAppId) {
        this.channelAppId = channelAppId;
    }

    /**
     * Returned exactly as stored; may be null if the setter never ran.
     */
    public String getChannelAppKey() {
        return channelAppKey;
    }

    public void setChannelAppKey(String channelAppKey) {
        this.channelAppKey = channelAppKey;
    }

    public String getMerId() {
        return merId;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    /**
     * This is the only boolean here that starts true, so a fresh object reports the bubble as
     * shown until setShowBubble(false) is called.
     */
    public boolean isShowBubble() {
        return showBubble;
    }

    public void setShowBubble(boolean showBubble) {
        this.showBubble = showBubble;
    }

    public boolean isEnableConvert() {
        return enableConvert;
    }

    public void setEnableConvert(boolean enableConvert) {
        this.enableConvert = enableConvert;
    }

    public String getConvertUaUrl() {
        return convertUaUrl;
    }

    public void setConvertUaUrl(String convertUaUrl) {
        this.convertUaUrl = convertUaUrl;
    }

    public boolean isEnableOwnPay() {
        return enableOwnPay;
    }

    public void setEnableOwnPay(boolean enableOwnPay) {
        this.enableOwnPay = enableOwnPay;
    }

    public boolean isReportData() {
        return reportData;
    }

    public void setReportData(boolean reportData) {
        this.reportData = reportData;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    /**
     * Kept as raw text; nothing here parses or validates it as JSON, so malformed content is
     * stored and returned unchanged.
     */
    public String getChannelExtraJson() {
        return channelExtraJson;
    }

    public void setChannelExtraJson(String channelExtraJson) {
        this.channelExtraJson = channelExtraJson;
    }

    public String getCustomServicePhone() {
        return customServicePhone;
    }

    public void setCustomServicePhone(String customServicePhone) {
        this.customServicePhone = customServicePhone;
    }

    /**
     * Object.toString is used, so the output contains no configuration values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
