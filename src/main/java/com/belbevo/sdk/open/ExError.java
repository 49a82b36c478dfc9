/*
 * Holds an error reported by the SDK: an int code, a message and, optionally, a client tid and a
 * server tid. The two-argument constructor leaves both tids null, while the four-argument one sets
 * all four fields. Every field also has a setter, so an instance can still be changed after it is
 * built.
 */
package com.belbevo.sdk.open;

/**
 * 异常事件
 */
public class ExError {
    /**
     * 错误码
     */
    private int code;
    /**
     * 异常内容描述
     */
    private String msg;
    /**
     * 客户端tid
     */
    private String clientTid;
    /**
     * 服务端tid
     */
    private String serverTid;

    /**
     * Both tids stay null here, and toString then prints them as 'null'.
     */
    public ExError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public ExError(int code, String msg, String clientTid, String serverTid) {
        this.code = code;
        this.msg = msg;
        this.clientTid = clientTid;
        this.serverTid = serverTid;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getClientTid() {
        return clientTid;
    }

    public void setClientTid(String clientTid) {
        this.clientTid = clientTid;
    }

    public String getServerTid() {
        return serverTid;
    }

    public void setServerTid(String serverTid) {
        this.serverTid = serverTid;
    }

    @Override
    public String toString() {
        return "ExError{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", clientTid='" + clientTid + '\'' +
                ", serverTid='" + serverTid + '\'' +
                '}';
    }

}
