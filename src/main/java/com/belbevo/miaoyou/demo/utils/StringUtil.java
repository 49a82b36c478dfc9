/*
 * Null-safe emptiness check: true for null or a zero-length string, while a whitespace-only string
 * counts as not empty.
 */
package com.belbevo.miaoyou.demo.utils;

/**
 * 字符串工具
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** 是否为 null 或空串 */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
