/*
 * Carries the outcome of one HttpUtil request: status code and message, body text, content type
 * and length, response headers, timings, and the RequestConfig that was sent. HttpUtil fills it
 * through the setters and then returns it. On a non-200 status the message is set and the result
 * stays null; on 200 the result is set and the message is not.
 */
package com.belbevo.sdk.util.net;

import java.util.List;
import java.util.Map;

public class HttpResponse {

    /**
     * This is the working copy HttpUtil actually sent, with the query already appended to the URL,
     * not the caller's original object.
     */
    private RequestConfig requestConfig;

    /**
     * http response code, {@code 200} means success
     */
    private int responseCode = -2;

    /**
     * response message
     */
    private String responseMessage;

    /**
     * http response data, usual as {@code txt}, {@code json},etc.
     */
    private String result;

    /**
     * encoding return data
     */
    private String encoding;

    /**
     * response content-type
     */
    private String contentType;

    /**
     * response content length
     */
    private long contentLength;

    /**
     * request used time consuming
     */
    private long costMillis;

    /**
     * connect used time consuming
     */
    private long connectCostMillis;

    /**
     * response header
     */
    private Map<String, List<String>> headers;

    @Override
    public String toString() {
        return super.toString();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Only exactly 200 counts, so 204 or a redirect status gives false, and so does the initial -2
     * before any code is set.
     */
    public boolean isSuccess() {
        return responseCode == 200;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMsg) {
        this.responseMessage = responseMsg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public RequestConfig getRequestConfig() {
        return requestConfig;
    }

    public void setRequestConfig(RequestConfig requestConfig) {
        this.requestConfig = requestConfig;
    }

    /**
     * Taken from the connection's getContentLength, which gives -1 when the server sent no length.
     */
    public long getContentLength() {
        return contentLength;
    }

    /**
     * Milliseconds from just before the connection is opened until the body has been read, or
     * until the early return for a non-200 status.
     */
    public long getCostMillis() {
        return costMillis;
    }

    public void setCostMillis(long costMillis) {
        this.costMillis = costMillis;
    }

    /**
     * Milliseconds from the same starting point until connect() returns, after any POST or PUT
     * body has been written.
     */
    public long getConnectCostMillis() {
        return connectCostMillis;
    }

    public void setConnectCostMillis(long connectCostMillis) {
        this.connectCostMillis = connectCostMillis;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Holds the map from HttpURLConnection.getHeaderFields exactly as it was returned.
     */
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }
}
