/*
 * Holds the extra metadata of an API response: a trace id with a getter, a setter and a toString
 * that prints it.
 */
package com.belbevo.sdk.api;

/**
 * 接口响应数据中的扩展信息
 */
public class ResponseMeta {

    /**
     * 追踪ID
     */
    protected String tid;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    @Override
    public String toString() {
        return "ResponseMeta{" +
                "tid='" + tid + '\'' +
                '}';
    }
}
