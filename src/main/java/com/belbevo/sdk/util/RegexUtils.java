/*
 * Two regular-expression checks: a whole-string match for a pattern given by the caller and a
 * precompiled test for any character outside 0-9. Both return false for null input.
 */
package com.belbevo.sdk.util;

import java.util.regex.Pattern;

/**
 * 正则工具
 */
public final class RegexUtils {
    /**
     * The * quantifier also matches the empty string, so hasNonDigit("") is false.
     */
    private static final Pattern DIGITS = Pattern.compile("[0-9]*");

    private RegexUtils() {
    }

    /** 整串匹配 */
    public static boolean matches(String regex, CharSequence input) {
        // Pattern.matches compiles the regex on every call and requires the whole input to match,
        // not just a part of it.
        return input != null && Pattern.matches(regex, input);
    }

    /** 含有非数字字符 */
    public static boolean hasNonDigit(String text) {
        return text != null && !DIGITS.matcher(text).matches();
    }

}
