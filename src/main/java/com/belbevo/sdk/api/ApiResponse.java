/*
 * Holds one parsed response envelope: the numeric code, the message, the typed data and the meta,
 * with code 0 as the only success value.
 */
package com.belbevo.sdk.api;

/**
 * API 响应结构
 * @param <T> 数据类型
 */
class ApiResponse<T> {
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_UNKNOWN = -2;

    /**
     * Starts at -1, so a response whose code was never set counts as a failure.
     */
    private int code = -1;
    private String message;
    private T data;
    private ResponseMeta meta;

    public ApiResponse() { }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return message;
    }

    public void setMsg(String msg) {
        this.message = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public ResponseMeta getMeta() {
        return meta;
    }

    public void setMeta(ResponseMeta meta) {
        this.meta = meta;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    /**
     * Returns "" when no meta was attached; otherwise it returns the meta's tid, which may itself
     * be unset.
     */
    public String getTid() {
        return meta == null ? "" : meta.getTid();
    }
}
