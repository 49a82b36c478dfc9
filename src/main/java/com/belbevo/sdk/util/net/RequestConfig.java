/*
 * Holds the settings for one HttpUtil request: target URL, query and body strings, encoding,
 * content type, timeouts, headers and method. The defaults are UTF-8, 15000 ms for both timeouts,
 * and POST. Several setters silently ignore null, empty or non-positive values, so a rejected
 * value keeps whatever was set before. The copy constructor lets HttpUtil change the URL on its
 * own copy without touching the caller's object.
 */
package com.belbevo.sdk.util.net;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestConfig {

    /**
     * default connect timeout: 15000ms
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 15000;

    /**
     * default read timeout: 15000ms
     */
    public static final int DEFAULT_READ_TIMEOUT = 15000;

    /**
     * Used only to prefix HttpUtil's log messages, and may be null.
     */
    private String tid;

    /**
     * target request url
     */
    private String url;

    /**
     * url param
     */
    private String urlParams;

    /**
     * body param
     */
    private String bodyParams;

    /**
     * default encoding, {@code UTF-8}
     */
    private String encoding = "UTF-8";

    /**
     * Sent as Content-Type only with a non-empty body; when this is empty, HttpUtil falls back to
     * form encoding.
     */
    private String contentType;

    /**
     * connect timeout
     */
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;

    /**
     * read timeout
     */
    private int readTimeout = DEFAULT_READ_TIMEOUT;

    /**
     * header config
     */
    private Map<String, String> headers;

    /**
     * default {@code RequestMethod.POST}
     */
    private RequestMethod method = RequestMethod.POST;

    public RequestConfig() {
    }

    /**
     * Copies every field, but headers only by reference. While the map exists, addHeader on either
     * object changes both; if it was null, each object creates its own map on first addHeader.
     */
    public RequestConfig(RequestConfig source) {
        url = source.url;
        urlParams = source.urlParams;
        bodyParams = source.bodyParams;
        tid = source.tid;
        encoding = source.encoding;
        contentType = source.contentType;
        connectTimeout = source.connectTimeout;
        readTimeout = source.readTimeout;
        headers = source.headers;
        method = source.method;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A null url is ignored, but an empty one is stored, and HttpUtil.request then returns null
     * for it.
     */
    public void setUrl(String url) {
        if (url == null) {
            return;
        }

        this.url = url;
    }

    public String getUrlParams() {
        return urlParams;
    }

    /**
     * Only null is ignored. An empty string is kept, and appendQuery then leaves the URL
     * unchanged.
     */
    public void setUrlParams(String urlParams) {
        if (urlParams == null) {
            return;
        }

        this.urlParams = urlParams;
    }

    public String getBodyParams() {
        return bodyParams;
    }

    public void setBodyParams(String bodyParams) {
        this.bodyParams = bodyParams;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Null or empty is ignored, so the encoding is never blank; the name is not checked here for
     * support.
     */
    public void setEncoding(String encoding) {
        if (TextUtils.isEmpty(encoding)) {
            return;
        }

        this.encoding = encoding;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Zero or negative values are ignored and the previous timeout is kept, so
     * setConnectTimeout(0) does not mean no timeout.
     */
    public void setConnectTimeout(int connectionTimeOut) {
        if (connectionTimeOut <= 0) {
            return;
        }

        this.connectTimeout = connectionTimeOut;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Applies the same rule as setConnectTimeout: non-positive values leave the current read
     * timeout in place.
     */
    public void setReadTimeout(int readTimeOut) {
        if (readTimeOut <= 0) {
            return;
        }

        this.readTimeout = readTimeOut;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Returns null for a missing or empty map, an empty name, or an absent key; otherwise the
     * lookup follows the map's own key rules.
     */
    public String getHeader(String name) {
        if (headers == null || headers.isEmpty() || TextUtils.isEmpty(name)) {
            return null;
        }

        return headers.get(name);
    }

    /**
     * Null or empty names are dropped. The map is created on first use, and a repeated name
     * replaces the earlier value.
     */
    public void addHeader(String name, String value) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (headers == null) {
            headers = new HashMap<>();
        }

        headers.put(name, value);
    }

    public RequestMethod getMethod() {
        return method;
    }

    public void setMethod(RequestMethod method) {
        this.method = method;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
