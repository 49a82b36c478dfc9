package com.belbevo.sdk.api;

public final class DomainUrls {

    /**
     * 正式服，域名类型为 0 时使用
     */
    private static final String mainUrl = "https://api.service-two.example/";

    /**
     * 正式服，域名类型为 1 时使用
     */
    private static final String releaseUrl = "https://api.service-one.example/";

    /**
     * 测试服
     */
    private static final String debugUrlPrimary = "http://api-test.service-one.example/";

    /**
     * 测试服
     */
    private static final String debugUrlSecondary = "http://api-test.service-one.example/";

    /**
     * 获取基础地址
     *
     * @param domainType      域名类型
     * @param isDebugMode     是否为调试模式
     * @return 基础地址
     */
    static String getBaseUrl(int domainType, boolean isDebugMode) {
        // A set system property "belbevo.baseUrl" (e.g. a local test server) wins over every built-in host.
        String override = System.getProperty("belbevo.baseUrl");
        if (override != null && override.length() > 0) {
            return override;
        }
        // Debug mode takes priority over domainType.
        if (isDebugMode) {
            return debugUrlPrimary;
        }
        // Only 0 selects mainUrl; every other value, including unexpected ones, gets releaseUrl.
        if (domainType == 0) {
            return mainUrl;
        }
        return releaseUrl;
    }
}
