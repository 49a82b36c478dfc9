/*
 * Serializable value object carrying four flags, an int limit type, an open id, and a title and
 * message. Everything is set and read through plain accessors with no checks, so booleans start
 * false, the int starts at 0, and strings stay null until a setter runs.
 */
package com.belbevo.sdk.bean;

import java.io.Serializable;

/**
 * 防沉迷信息
 */
public class FcmInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored instances readable across compatible changes to the
     * fields below.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 游客标识
     */
    private boolean guest;
    /**
     * 是否恢复防沉迷
     */
    private boolean restoreFcm;
    /**
     * 是否强制退出
     */
    private boolean forceExit;
    /**
     * 限制类型
     */
    private int limitedType;
    /**
     * 展示重试按钮
     */
    private boolean showRetry;
    /**
     * Unlike the other fields it has no description; getOpenId returns null until setOpenId runs,
     * and the setter accepts null.
     */
    private String openId;
    /**
     * 提示标题
     */
    private String title;
    /**
     * 提示信息
     */
    private String msg;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getLimitedType() {
        return limitedType;
    }

    public void setLimitedType(int limitedType) {
        this.limitedType = limitedType;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public boolean isRestoreFcm() {
        return restoreFcm;
    }

    public void setRestoreFcm(boolean restoreFcm) {
        this.restoreFcm = restoreFcm;
    }

    public boolean isForceExit() {
        return forceExit;
    }

    public void setForceExit(boolean forceExit) {
        this.forceExit = forceExit;
    }

    public boolean isShowRetry() {
        return showRetry;
    }

    public void setShowRetry(boolean showRetry) {
        this.showRetry = showRetry;
    }

    /**
     * Object.toString is used, so logs show only the class name and hash code, never the flags or
     * messages.
     */
    @Override
    public String toString() {
        return super.toString();
    }

}
