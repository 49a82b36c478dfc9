/*
 * Serializable holder of a numeric user id and three strings, exposed through plain getters and
 * setters with no checks, so every string may be null.
 */
package com.belbevo.sdk.bean;

import java.io.Serializable;

/**
 * 转换数据bean
 */
public class ConvertData implements Serializable {
    /**
     * A fixed serialVersionUID keeps already serialized instances readable after compatible class
     * changes; change it only when the serialized form must break.
     */
    private static final long serialVersionUID = 1L;
    private long userId; //用户id
    private String username; //用户名
    private String packageName; //新包名
    private String encKey; //加密 key

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getEncKey() {
        return encKey;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    /**
     * Delegates to Object.toString, so the output is the class name and hash code, not the field
     * values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
