/*
 * Base for the SDK's HTTP calls; a subclass supplies the path, the API name and how to turn the
 * response's data into T. Callers fill sorted query and body maps, set a callback and call
 * execute. On requestExecutor the query is encoded and encrypted with tid added, and the body is
 * JSON-encoded and encrypted; a RequestConfig with headers is then built. doRequest checks
 * preconditions and the network, sends through HttpUtil, decrypts a text/plain reply and reads the
 * code/msg/meta/data envelope. Success and each detected failure are posted to the callback on
 * callbackExecutor, unless shouldRetry asks for another attempt, which sleeps and re-enters
 * doRequest on the same thread.
 */
package com.belbevo.sdk.api;

import android.content.Context;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.ErrorMessages;
import com.belbevo.sdk.core.SdkFacade;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.util.CipherUtil;
import com.belbevo.sdk.util.JsonUtils;
import com.belbevo.sdk.util.MapUtils;
import com.belbevo.sdk.util.NetworkUtils;
import com.belbevo.sdk.util.StringUtils;
import com.belbevo.sdk.util.ThreadPoolManager;
import com.belbevo.sdk.util.executor.ThreadPools;
import com.belbevo.sdk.util.net.HttpResponse;
import com.belbevo.sdk.util.net.HttpUtil;
import com.belbevo.sdk.util.net.RequestConfig;
import com.belbevo.sdk.util.net.RequestMethod;

import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * 请求基类实现
 * @param <T>
 */
abstract class ApiRequest<T> {
    /**
     * Both maps are TreeMaps, so iteration runs in key order and a query built from params lists
     * its keys alphabetically. Each map stays null until its first entry is put.
     */
    protected TreeMap<String, Object> params;       // 请求参数
    protected TreeMap<String, Object> bodyParams;   // 请求body
    /**
     * Requests run on requestExecutor and callbacks on callbackExecutor. Both defaults come from
     * ThreadPools, and the setters below replace them but ignore null.
     */
    protected Executor requestExecutor = ThreadPools.getCachedExecutor();        // 请求线程池
    protected Executor callbackExecutor = ThreadPools.getMainExecutor();        // 回调线程池
    protected Callback<T> callback;                 // 回调接口
    protected RequestConfig config;                 // api请求配置
    /**
     * Counts attempts: doRequest adds one before anything else, and handleError retries only while
     * the count is below getMaxRetry(). With the default 3, attempts 1 and 2 may retry and attempt
     * 3 reports its error, so there are at most three attempts.
     */
    protected int retryCount = 0;                   // 要<=最大值
    protected Context context = AppHelper.getContext();
    /**
     * Random 8-character id for this request object, reused on every retry. It goes into the
     * config, is appended to the encrypted query and is attached to response errors.
     */
    protected String tid = StringUtils.randomString(8);

    public ApiRequest() { }

    public void putParam(String key, Object value) {
        putParam(key, value, true);
    }

    /**
     * An empty key is dropped without any report. The map is created on first use, and trimEmpty
     * is passed to MapUtils.put unchanged.
     */
    public void putParam(String key, Object value, boolean trimEmpty) {
        if(StringUtils.isEmpty(key)) {
            return;
        }
        if(params == null) {
            params = new TreeMap<>();
        }
        MapUtils.put(params, key, value, trimEmpty);
    }

    public void putParams(Map<String, Object> map) {
        putParams(map, true);
    }

    /**
     * A null or empty map does nothing, so params can still be null when buildRequest runs;
     * trimEmpty goes to MapUtils.putAll.
     */
    public void putParams(Map<String, Object> map, boolean trimEmpty) {
        if(map == null || map.isEmpty()) {
            return;
        }
        if(params == null) {
            params = new TreeMap<>();
        }
        MapUtils.putAll(map, params, trimEmpty);
    }

    public void putBodyParam(String key, Object value) {
        putBodyParam(key, value, true);
    }

    /**
     * Same rules as putParam, but entries land in bodyParams, which becomes the JSON body instead
     * of the query.
     */
    public void putBodyParam(String key, Object value, boolean trimEmpty) {
        if(StringUtils.isEmpty(key)) {
            return;
        }
        if(bodyParams == null) {
            bodyParams = new TreeMap<>();
        }
        MapUtils.put(bodyParams, key, value, trimEmpty);
    }

    public void putBodyParams(Map<String, Object> map) {
        putBodyParams(map, true);
    }

    public void putBodyParams(Map<String, Object> map, boolean trimEmpty) {
        if(map == null || map.isEmpty()) {
            return;
        }
        if(bodyParams == null) {
            bodyParams = new TreeMap<>();
        }
        MapUtils.putAll(map, bodyParams, trimEmpty);
    }

    /**
     * Returns this for chaining. A null callback is allowed because both notify paths check it
     * when they run; the outcome is then dropped.
     */
    public ApiRequest<T> setCallback(Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    public ApiRequest<T> setRequestExecutor(Executor executor) {
        if(executor != null) {
            requestExecutor = executor;
        }
        return this;
    }

    /**
     * 设置回调线程池
     */
    public ApiRequest<T> setCallbackExecutor(Executor executor) {
        if(executor != null) {
            callbackExecutor = executor;
        }
        return this;
    }

    public void execute() {
        // Building and sending both run on requestExecutor, so the caller's thread is never
        // blocked. A build that fails has reported its error, and nothing is sent.
        requestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                buildRequest();
                if (config != null) {
                    doRequest();
                }
            }
        });
    }

    /**
     * 构建api请求参数
     */
    private void buildRequest() {
        // 1. 组织url参数
        String urlParams = "";
        // Each stage catches its own exception and reports its own error code, then returns with
        // config left as it was, so execute and doRequest find no config and send nothing.
        try {
            urlParams = StringUtils.encodeQuery(buildUrlParams());
        } catch (Exception e) {
            failWithCode(ErrorMessages.URL_PARAMS_ENCODE_FAILED);
            return;
        }

        // Encoding that yields empty text while params has entries counts as a failure, since an
        // empty query would drop those entries without notice.
        if(params != null && !params.isEmpty() && StringUtils.isEmpty(urlParams)) {
            failWithCode(ErrorMessages.URL_PARAMS_ENCODE_FAILED);
            return;
        }

        // 2. 参数加密
        String encryptedUrlParams = "";
        try {
            encryptedUrlParams = encryptUrlParams(urlParams);
        } catch (Exception e) {
            failWithCode(ErrorMessages.URL_PARAMS_ENCRYPT_FAILED);
            return;
        }

        // encrypt returns "" instead of throwing, so empty output for non-empty input is how a
        // failed encryption shows up here.
        if(!StringUtils.isEmpty(urlParams) && StringUtils.isEmpty(encryptedUrlParams)) {
            failWithCode(ErrorMessages.URL_PARAMS_ENCRYPT_EMPTY);
            return;
        }

        // 3. 组织body参数
        String bodyParams = "";
        try {
            bodyParams = StringUtils.encodeQuery(buildBodyJson());
        } catch (Exception e) {
            failWithCode(ErrorMessages.BODY_ENCODE_FAILED);
            return;
        }

        // this.bodyParams is the map field; the local bodyParams above is the encoded body string,
        // which shadows it.
        if(this.bodyParams != null && !this.bodyParams.isEmpty() && StringUtils.isEmpty(bodyParams)) {
            failWithCode(ErrorMessages.BODY_ENCODE_FAILED);
            return;
        }

        // 4. body加密
        String encryptedBodyParams = "";
        try {
            encryptedBodyParams = encryptBodyParams(bodyParams);
        } catch (Exception e) {
            failWithCode(ErrorMessages.BODY_ENCRYPT_FAILED);
            return;
        }

        if(!StringUtils.isEmpty(bodyParams) && StringUtils.isEmpty(encryptedBodyParams)) {
            failWithCode(ErrorMessages.BODY_ENCRYPT_EMPTY);
            return;
        }

        // 5. 构造config
        String url = getUrl();
        // config is set only after all four stages pass. customizeConfig lets a subclass change
        // it, as ActivationApi does by setting the method.
        config = customizeConfig(buildConfig(url, encryptedUrlParams, encryptedBodyParams));
    }

    /**
     * One attempt runs in this order: count, preCheck, network, build if needed, send, status,
     * empty body, parse. A retry re-enters here, so every check runs again.
     */
    protected void doRequest() {
        retryCount++;
        // preCheck is a subclass hook; a non-null error goes through handleError, so it can be
        // retried like any other failure.
        ExError beforeError = preCheck();
        if(beforeError != null) {
            handleError(beforeError);
            return;
        }

        HttpResponse resp;
        // Network state is checked before any rebuild, so an offline device fails with
        // NETWORK_UNAVAILABLE without building the config again.
        if(!isNetworkAvailable()) {
            failWithCode(ErrorMessages.NETWORK_UNAVAILABLE);
            return;
        }
        // config为空时需要构建config; a build that fails again has reported its error
        if(config == null) {
            buildRequest();
            if(config == null) {
                return;
            }
        }
        // 发起请求
        try {
            resp = HttpUtil.request(config);
        } catch (Exception e) {
            // A SocketTimeoutException is reported as TIME_OUT, and any other exception from
            // HttpUtil as REQUEST_EXCEPTION.
            failWithCode(e instanceof SocketTimeoutException ? ErrorMessages.TIME_OUT : ErrorMessages.REQUEST_EXCEPTION);
            return;
        }

        if(resp == null) {
            failWithCode(ErrorMessages.REQUEST_PARAM_INVALID);
            return;
        }

        if(resp.getResponseCode() != 200) {
            // Any status other than 200, including other 2xx codes, fails with RESPONSE_NOT_OK and
            // a message formatted with that status, such as 404.
            handleError(new ExError(ErrorMessages.RESPONSE_NOT_OK, ErrorMessages.getMessage(context, ErrorMessages.RESPONSE_NOT_OK, resp.getResponseCode())));
            return;
        }

        if(StringUtils.isEmpty(resp.getResult())) {
            failWithCode(ErrorMessages.RESPONSE_NULL_DATA);
            return;
        }
        // 返回数据解析
        parseResponse(resp);
    }

    protected ExError preCheck() {
        return null;
    }

    /**
     * With encryption off the query is returned as is, without tid. Otherwise params "a=1" that
     * encrypt to "XYZ", with tid "ab12cd34", give "enc=XYZ&tid=ab12cd34".
     */
    protected String encryptUrlParams(String params) {
        if (!isRequestEncrypted()) {
            return params;
        }
        // The cipher text goes under "enc". tid is always appended when set, so an empty query
        // still becomes "tid=xxxxxxxx". Params that fail to encrypt give "", which buildRequest
        // reports.
        String data = encrypt(params, getKey());
        if (StringUtils.isEmpty(data)) {
            if (!StringUtils.isEmpty(params)) {
                return "";
            }
            data = "";
        } else {
            data = "enc=" + data;
        }
        if (!StringUtils.isEmpty(tid)) {
            String tidQuery = "tid=" + tid;
            data += (StringUtils.isEmpty(data) ? tidQuery : "&" + tidQuery);
        }
        return data;
    }

    /**
     * 由子类决定返回data定义，可分为：对象，列表，基本类型，void
     */
    protected abstract T parseData(String dataStr) throws Exception;

    private void parseResponse(HttpResponse resp) {
        // One error object is prefilled with RESPONSE_ERROR and this request's tid; each failure
        // path below overwrites its code and message before handing it on.
        ExError error = new ExError(ErrorMessages.RESPONSE_ERROR, ErrorMessages.getMessage(context, ErrorMessages.RESPONSE_ERROR), tid, null);
        try {
            // 1. 响应解密
            String allJsonStr = resp.getResult();

            // Only a reply whose Content-Type contains "text/plain", in any letter case, is
            // decrypted; a reply typed "application/json" is parsed as received. decrypt gives ""
            // on failure, which ends here as RESPONSE_DECRYPT_FAILED.
            if (!StringUtils.isEmpty(resp.getContentType())
                    && resp.getContentType().toLowerCase().contains("text/plain")) {
                allJsonStr = decrypt(allJsonStr, getKey());
                if (StringUtils.isEmpty(allJsonStr)) {
                    error.setCode(ErrorMessages.RESPONSE_DECRYPT_FAILED);
                    error.setMsg(ErrorMessages.getMessage(context, ErrorMessages.RESPONSE_DECRYPT_FAILED));
                    handleError(error);
                    return;
                }
            }

            // 2. 解析通用信息
            ApiResponse<T> apiResponse = new ApiResponse<>();
            JSONObject jsonObject = new JSONObject(allJsonStr);
            apiResponse.setCode(JsonUtils.getInt(jsonObject, "code"));
            apiResponse.setMsg(JsonUtils.getString(jsonObject, "msg"));
            // 处理元数据
            ResponseMeta meta = new ResponseMeta();
            // meta is optional: without it the response still gets a ResponseMeta, just with no
            // tid set.
            JSONObject metaJsonObj = jsonObject.optJSONObject("meta");
            if (metaJsonObj != null) {
                // This local tid shadows the field. The server's tid is stored only in meta and
                // does not replace this request's own tid.
                String tid = JsonUtils.getString(metaJsonObj, "tid");
                meta.setTid(tid);
            }
            apiResponse.setMeta(meta);
            // 3. API错误处理
            if(!apiResponse.isSuccess()) {
                error.setCode(apiResponse.getCode());
                error.setMsg(apiResponse.getMsg());
                error.setServerTid(apiResponse.getTid());
                handleError(error);
                return;
            }
            // 4. 解析data
            apiResponse.setData(parseData(jsonObject.optString("data", "")));
            // checkResponse may turn a success into a failure. The error then reports apiResponse's
            // code and message.
            ApiResponse<T> checkResp = checkResponse(apiResponse);
            if(checkResp.isSuccess()) {
                // 成功则回调
                notifySuccess(checkResp.getData());
            } else {
                error.setCode(apiResponse.getCode());
                error.setMsg(apiResponse.getMsg());
                error.setServerTid(apiResponse.getTid());
                handleError(error);
            }
        } catch (Exception e) {
            // Covers JSON syntax errors and exceptions from parseData and checkResponse; all of
            // them are reported as RESPONSE_PARSE_FAILED with the request's tid.
            error.setCode(ErrorMessages.RESPONSE_PARSE_FAILED);
            error.setMsg(ErrorMessages.getMessage(context, ErrorMessages.RESPONSE_PARSE_FAILED));
            handleError(error);
        }
    }

    /**
     * Hook that can reject a response the server marked successful; the default passes it through.
     */
    protected ApiResponse<T> checkResponse(ApiResponse<T> resp) {
        return resp;
    }

    /**
     * The default never retries, so handleError reports each error at once unless a subclass
     * overrides this.
     */
    protected boolean shouldRetry(ExError error) {
        return false;
    }

    /**
     * Sets the content type to match isRequestEncrypted, POST as the default method, and the tid.
     * It also adds three headers: "ai" with the app id and "pi" with the packet id from the global
     * data, and "ci" with the tp uid as a decimal string.
     */
    private RequestConfig buildConfig(String url, String urlParams, String bodyParams) {
        RequestConfig config = new RequestConfig();
        config.setUrl(url);
        config.setUrlParams(urlParams);
        config.setBodyParams(bodyParams);
        config.setContentType(isRequestEncrypted() ? "text/plain" : "application/json;charset=UTF-8");
        config.setMethod(RequestMethod.POST);
        config.setTid(tid);
        config.addHeader("ai", ConfigManager.getInstance().getGlobalData(context).getAppId());
        config.addHeader("pi", ConfigManager.getInstance().getGlobalData(context).getPacketId());
        config.addHeader("ci", String.valueOf(SdkFacade.getInstance().getTpUid()));
        return config;
    }

    protected RequestConfig customizeConfig(RequestConfig config) {
        return config;
    }

    /**
     * Retry limit in attempts and delay in seconds; retryRequest multiplies the delay by 1000, so
     * the default wait is 2000 ms.
     */
    protected int getMaxRetry() { return 3; }
    protected int getRetryDelay() { return 2; }

    protected boolean isNetworkAvailable() {
        return NetworkUtils.isConnected(context);
    }

    /**
     * The result is posted to callbackExecutor. callback is read when the task runs, so it must be
     * set by then to receive the result.
     */
    protected void notifySuccess(final T result) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    protected void failWithCode(int code) {
        handleError(new ExError(code, ErrorMessages.getMessage(context, code)));
    }

    protected void handleError(final ExError error) {
        // A retry runs synchronously on the current thread, normally the request thread, so an
        // error is posted only by the attempt that ends the retries.
        if(shouldRetry(error) && retryCount < getMaxRetry()) {
            retryRequest(config);
            return;
        }
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    protected void retryRequest(RequestConfig config) {
        // Blocks the calling thread for getRetryDelay() seconds, then starts a full new attempt
        // through doRequest.
        ThreadPoolManager.sleep(getRetryDelay() * 1000);
        doRequest();
    }

    protected String getUrl() {
        String baseUrl = getBaseUrl();
        String path = getPath();
        // Adds a slash only when the base lacks one: base "x/api" with path "activation" gives
        // "x/api/activation", and base "x/api/" gives the same.
        return (baseUrl.endsWith("/") ? baseUrl : baseUrl + "/") + path;
    }

    protected abstract String getPath();

    protected String getBaseUrl() {
        // The base URL is the init URL from ConfigManager's global data; a subclass may override
        // it.
        return ConfigManager.getInstance().getGlobalData(context).getInitUrl();
    }

    protected String buildUrlParams() throws Exception {
        // Overridable hook; by default HttpUtil.buildQuery turns params into the query text.
        return HttpUtil.buildQuery(params, false, true);
    }

    protected String buildBodyJson() {
        // A null body map gives "" as the JSON text; the empty checks in buildRequest fail the
        // build only when the map had entries.
        return bodyParams == null ? "" : JsonUtils.mapToJsonStr(bodyParams);
    }

    /**
     * Unlike the query, the body gets no "enc=" prefix and no tid; the cipher text is passed
     * through StringUtils.encodeBody instead.
     */
    protected String encryptBodyParams(String params) {
        if(!isRequestEncrypted()) {
            return params;
        }
        String data = encrypt(params, getKey());
        data = StringUtils.encodeBody(data);
        return data;
    }

    protected String getKey() {
        return ConfigManager.getInstance().getInitData(context).getKey();
    }

    protected boolean isRequestEncrypted() {
        return true;
    }

    protected boolean isResponseEncrypted() {
        return true;
    }

    /**
     * Never throws: empty input and any CipherUtil exception both give "", which is why
     * buildRequest compares the emptiness of input and output.
     */
    protected String encrypt(String data, String key) {
        if (StringUtils.isEmpty(data)) {
            return "";
        }
        try {
            return CipherUtil.encrypt(data, key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * With response encryption off the text comes back unchanged; a failed decryption gives ""
     * instead of an exception.
     */
    protected String decrypt(String data, String key) {
        if (!isResponseEncrypted()) {
            return data;
        }
        try {
            return CipherUtil.decrypt(data, key);
        } catch (Exception e) {
            return "";
        }
    }

    protected abstract String getApiName();

    protected boolean isTagAllowed() {
        return AppHelper.showDataTestToast(getApiName());
    }

    /**
     * Log prefix: tid "ab12cd34" gives "tid[ab12cd34], ", and an empty tid gives "" so messages
     * read the same without it.
     */
    protected String getTidPrefix() {
        return StringUtils.isEmpty(tid) ? "" : ("tid[" + tid + "], ");
    }

    protected String getTag() {
        return getClass().getSimpleName();
    }

}
