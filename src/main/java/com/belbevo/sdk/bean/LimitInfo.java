/*
 * Plain mutable holder for a message, a guest flag, a flag for showing an error and exiting, and
 * an int limit type. It is not Serializable, unlike the similar FcmInfo, and every value starts at
 * its Java default until set.
 */
package com.belbevo.sdk.bean;

/**
 * 防沉迷限制信息.
 */
public class LimitInfo {
    /**
     * 提示信息
     */
    private String msg;
    /**
     * 游客标识
     */
    private boolean guest;
    /**
     * 是否弹出错误提示框并退出.
     */
    private boolean showErrorAndExit;
    /**
     * 限制类型.
     */
    private int limitedType;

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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isShowErrorAndExit() {
        return showErrorAndExit;
    }

    public void setShowErrorAndExit(boolean showErrorAndExit) {
        this.showErrorAndExit = showErrorAndExit;
    }

    /**
     * Object.toString is used, so logs show only the class name and hash code.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
