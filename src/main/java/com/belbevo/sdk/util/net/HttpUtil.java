/*
 * Performs blocking HTTP and HTTPS requests with HttpURLConnection and packs each outcome into an
 * HttpResponse. request copies the RequestConfig, appends its URL parameters as a query string,
 * and passes the copy to doRequest. doRequest sets the headers, writes any POST or PUT body, reads
 * the status and, only on 200, reads the body text. HTTPS connections get their TLS socket factory
 * from configureHttps. fetchContentLength and isReachable are GET probes that report failure
 * through their return value instead of throwing, and buildQuery turns a map into a sorted
 * key=value string.
 */
package com.belbevo.sdk.util.net;

import android.text.TextUtils;

import com.belbevo.sdk.util.Logger;
import com.belbevo.sdk.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpUtil {

    /**
     * tag
     */
    private static final String TAG = Logger.makeLogTag("RequestUtil");

    /**
     * Returns null when the config or its URL is missing. Other failures, such as a malformed URL,
     * a timeout or an I/O error, propagate from doRequest as exceptions.
     */
    public static HttpResponse request(RequestConfig requestConfig) throws Exception {
        if (requestConfig == null || TextUtils.isEmpty(requestConfig.getUrl())) {
            return null;
        }

        // Works on a copy so appending the query does not change the caller's URL; the copy still
        // shares the caller's header map.
        RequestConfig config = new RequestConfig(requestConfig);
        config.setUrl(appendQuery(config.getUrl(), config.getUrlParams()));
        return doRequest(config);
    }

    private static String appendQuery(String url, String params) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(params)) {
            return url;
        }

        if (url.endsWith("?")) {
            return url + params;
        } else {
            return url + "?" + params;
        }
    }

    private static int getSchemeType(String url) {
        if (url.toLowerCase().startsWith("https")) {
            return SchemeType.SCHEME_HTTPS;
        } else {
            return SchemeType.SCHEME_HTTP;
        }
    }

    /**
     * Uses the same prefix test as getSchemeType, but answers false for a null or empty url
     * instead of calling toLowerCase on it.
     */
    private static boolean isHttps(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.toLowerCase().startsWith("https");
    }

    /**
     * start is taken before the connection is opened, so both timings include connection setup.
     * The finally block disconnects on every path, including when an exception reaches the caller.
     */
    private static HttpResponse doRequest(RequestConfig requestConfig) throws Exception {
        long start = System.currentTimeMillis();
        HttpResponse response = new HttpResponse();
        response.setRequestConfig(requestConfig);
        StringBuilder resultBuffer = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(requestConfig.getUrl());
            int schema = getSchemeType(requestConfig.getUrl());
            switch (schema) {
                case SchemeType.SCHEME_HTTP:
                    conn = (HttpURLConnection) url.openConnection();
                    break;
                case SchemeType.SCHEME_HTTPS:
                    conn = (HttpsURLConnection) configureHttps(url.openConnection(), requestConfig);
                    break;
            }
            conn.setUseCaches(false);
            conn.setConnectTimeout(requestConfig.getConnectTimeout());
            conn.setReadTimeout(requestConfig.getReadTimeout());
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", requestConfig.getEncoding());

            // Appends a fixed marker to the value of the platform's http.agent system property.
            String ua = System.getProperties().getProperty("http.agent") + " CWAndroidSDK";
            conn.setRequestProperty("User-Agent", ua);

            String bodyParams = StringUtils.nullToEmpty(requestConfig.getBodyParams());
            // Content-Length counts encoded bytes, not characters: in UTF-8 the body "a=é" is 4
            // bytes. A null or empty body sends "0".
            String contentLength = "0";
            if (!TextUtils.isEmpty(bodyParams)) {
                byte[] bodyBytes = bodyParams.getBytes(requestConfig.getEncoding());
                contentLength = String.valueOf(bodyBytes.length);
            }
            conn.setRequestProperty("Content-Length", contentLength);

            // content-type
            if (!TextUtils.isEmpty(bodyParams)) {
                // A Content-Type is sent only with a non-empty body, and form encoding is used
                // when the config gives none.
                if (TextUtils.isEmpty(requestConfig.getContentType())) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                } else {
                    conn.setRequestProperty("Content-Type", requestConfig.getContentType());
                }
            }

            // custom header
            Map<String, String> headers = requestConfig.getHeaders();
            // Custom headers are applied last, so they replace any value set above with the same
            // name, such as Content-Type or User-Agent.
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // method
            switch (requestConfig.getMethod()) {
                case GET:
                    conn.setRequestMethod("GET");
                    break;
                // The method and body must be set before connect. writeBody opens the output
                // stream, which already connects, so the later connect() call has no further
                // effect.
                case POST:
                    conn.setRequestMethod("POST");
                    writeBody(conn, requestConfig, bodyParams);
                    break;
                case PUT:
                    conn.setRequestMethod("PUT");
                    writeBody(conn, requestConfig, bodyParams);
                    break;
                // Any other method value keeps the connection's default method, which is GET, and
                // sends no body.
                default:
                    break;
            }

            // connect
            conn.connect();
            // Measured once connect returns, before the response code is read.
            response.setConnectCostMillis(System.currentTimeMillis() - start);
            // response code
            response.setResponseCode(conn.getResponseCode());
            // response length
            response.setContentLength(conn.getContentLength());
            // response header
            response.setHeaders(conn.getHeaderFields());
            // response content type
            String contentType = conn.getContentType();
            response.setContentType(contentType);

            // Any status other than exactly 200, including other 2xx codes, returns early with the
            // status message and a null result, and the body is never read.
            if (response.getResponseCode() != 200) {
                // 请求失败
                response.setResponseMessage(conn.getResponseMessage());
                response.setCostMillis(System.currentTimeMillis() - start);
                return response;
            }

            BufferedReader reader;

            // gbk
            if (!TextUtils.isEmpty(contentType) && contentType.toLowerCase().contains("charset=gbk")) {
                // Only a Content-Type containing "charset=gbk", in any case, is decoded as GBK.
                // Every other type, including one that names UTF-8, uses the platform default
                // charset.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "GBK"));
            } else {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            }

            String line;
            // readLine strips line terminators, so a multi-line body is joined without separators:
            // "a\nb" becomes "ab".
            while ((line = reader.readLine()) != null) {
                resultBuffer.append(line);
            }

            response.setResult(resultBuffer.toString());
            response.setCostMillis(System.currentTimeMillis() - start);
            reader.close();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return response;
    }

    /**
     * Sends bodyParams in the config's encoding. An empty body still opens, flushes and closes the
     * output stream.
     */
    private static void writeBody(HttpURLConnection conn, RequestConfig requestConfig, String bodyParams) throws IOException {
        conn.setDoInput(true);
        conn.setDoOutput(true);
        OutputStream out = new BufferedOutputStream(conn.getOutputStream());
        out.write(bodyParams.getBytes(requestConfig.getEncoding()));
        out.flush();
        out.close();
    }

    /**
     * Installs a socket factory from a fresh TLS SSLContext. Any failure, including a connection
     * that is not HTTPS, is logged with the request's tid prefix, and the connection is then
     * returned with its default factory. requestConfig may be null.
     */
    private static URLConnection configureHttps(URLConnection urlConnection, RequestConfig requestConfig) {
        try {
            // Validate server certificates against the platform's default trust store.
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);

            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, trustManagerFactory.getTrustManagers(), null);
            /*
             * Create a SSLSocketFactory that will use these TrustManagers.
             */
            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslcontext.getSocketFactory());
        } catch (Exception e) {
            Logger.w(TAG, buildTidPrefix(requestConfig) + "getHttpsURLConnection", e);
        }

        return urlConnection;
    }

    /**
     * Returns -1 when the status is not 200, when the server sends no length, or when any
     * exception occurs. The probe uses the default timeouts and no custom TLS setup.
     */
    public static long fetchContentLength(String url) {
        long contentLength = -1;
        try {
            URL localURL = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) localURL.openConnection();
            httpURLConnection.setConnectTimeout(RequestConfig.DEFAULT_CONNECT_TIMEOUT);
            httpURLConnection.setReadTimeout(RequestConfig.DEFAULT_READ_TIMEOUT);
            int code = httpURLConnection.getResponseCode();
            if (code == 200) {
                contentLength = httpURLConnection.getContentLength();
            }
            httpURLConnection.disconnect();
        } catch (Exception e) {
            Logger.w(TAG, "getContentLength", e);
        }

        return contentLength;
    }

    /**
     * Any exception, including a malformed url or a timeout, yields false, and so does any status
     * other than 200. timeOutMillis applies separately to connecting and to reading.
     */
    public static boolean isReachable(String url, int timeOutMillis) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean reachable = false;
        try {
            URL rootUrl = new URL(url);
            HttpURLConnection req;
            if (isHttps(url)) {
                // Passes a null config, which buildTidPrefix accepts, so a TLS setup failure is
                // logged without a tid.
                req = (HttpsURLConnection) configureHttps(rootUrl.openConnection(), null);
            } else {
                req = (HttpURLConnection) rootUrl.openConnection();
            }

            req.setConnectTimeout(timeOutMillis);
            req.setReadTimeout(timeOutMillis);
            req.setRequestMethod("GET");
            int code = req.getResponseCode();

            if (code == 200) {
                reachable = true;
            }

            req.disconnect();
        } catch (Exception ignore) {

        }

        return reachable;
    }

    /**
     * 根据{@code Map}创建字符串查询条件。
     *
     * @param params    当前请求的参数
     * @param encode    是否进行URL编码
     * @param skipEmpty 参数值是空字符串的参数是否移除,{@code true}表示移除
     * @return 查询条件
     */
    public static String buildQuery(Map<String, Object> params, boolean encode, boolean skipEmpty) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return "";
        }

        // Keys are sorted in natural order, so the same entries always give the same string. A
        // null value becomes the text "null" through String.valueOf and is never skipped. With
        // encode set and skipEmpty false, {b="", a="x y"} gives "a=x+y&b="; with skipEmpty true it
        // gives "a=x+y".
        List<String> keyList = new ArrayList<>(params.keySet());
        Collections.sort(keyList);

        StringBuilder builder = new StringBuilder();
        for (int pos = 0; pos < keyList.size(); pos++) {
            String key = keyList.get(pos);
            String value = String.valueOf(params.get(key));
            if (skipEmpty && TextUtils.isEmpty(value)) {
                continue;
            }

            builder.append(key).append("=");
            if (TextUtils.isEmpty(value)) {
                builder.append("");
            } else {
                builder.append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            }
            builder.append("&");
        }

        // Drops the trailing '&'. If every entry was skipped, the builder is empty and "" is
        // returned.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    /**
     * Yields "tid[<tid>], " for log messages, or an empty prefix when the config or its tid is
     * missing.
     */
    private static String buildTidPrefix(RequestConfig requestConfig) {
        String tidPrefix = "";
        if (requestConfig != null && !TextUtils.isEmpty(requestConfig.getTid())) {
            tidPrefix = "tid[" + requestConfig.getTid() + "], ";
        }

        return tidPrefix;
    }

    private static final class SchemeType {
        private static final int SCHEME_HTTP = 0;

        private static final int SCHEME_HTTPS = 1;
    }

}
