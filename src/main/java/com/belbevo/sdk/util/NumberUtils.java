/*
 * Converts strings to numbers through BigDecimal, returning a default on failure, and does decimal
 * arithmetic on string operands rounded half-up to a given scale. Parsing through BigDecimal
 * accepts forms such as "1.9" or "1e3" that Integer.parseInt would reject.
 */
package com.belbevo.sdk.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字运算工具类
 */
public class NumberUtils {
    private NumberUtils() {
    }

    /**
     * String转int，默认失败返回0
     */
    public static int stringToInt(String str) {
        return stringToInt(str, 0);
    }

    /**
     * String转int
     */
    public static int stringToInt(String str, int defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            // The fraction is truncated toward zero, so "1.9" gives 1 and "-1.9" gives -1;
            // intValueExact throws outside int range, so "3000000000" returns defaultValue.
            return new BigDecimal(str).setScale(0, RoundingMode.DOWN).intValueExact();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * String转long，默认失败返回0
     */
    public static long stringToLong(String str) {
        return stringToLong(str, 0L);
    }

    /**
     * String转long
     */
    public static long stringToLong(String str, long defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            // longValue truncates the fraction and, beyond long range, keeps only the low-order
            // bits instead of throwing, so no default is applied in that case.
            return new BigDecimal(str).longValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * String转float，默认失败返回0
     */
    public static float stringToFloat(String str) {
        return stringToFloat(str, 0F);
    }

    /**
     * String转float
     */
    public static float stringToFloat(String str, float defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            // A magnitude too large for float becomes infinity instead of falling back to
            // defaultValue.
            return new BigDecimal(str).floatValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 数字相加
     */
    public static BigDecimal add(String a, String b, int scale) {
        // Invalid or null operands throw here, with no default applied. Example: add("1.005", "2",
        // 2) sums exactly to 3.005, then half-up rounding gives 3.01.
        return new BigDecimal(a).add(new BigDecimal(b)).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * 数字相减
     */
    public static BigDecimal subtract(String a, String b, int scale) {
        // Rounding happens after the exact difference: subtract("1", "0.005", 2) is 0.995, which
        // rounds to 1.00.
        return new BigDecimal(a).subtract(new BigDecimal(b)).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * 数字相乘
     */
    public static BigDecimal multiply(String a, String b, int scale) {
        // The exact product is rounded afterwards: multiply("1.25", "1.25", 2) is 1.5625, which
        // rounds to 1.56.
        return new BigDecimal(a).multiply(new BigDecimal(b)).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * 数字相除
     */
    public static BigDecimal divide(String a, String b, int scale) {
        // Rounding is applied during the division, so non-terminating quotients still work:
        // divide("1", "3", 2) is 0.33, while a zero divisor throws ArithmeticException.
        return new BigDecimal(a).divide(new BigDecimal(b), scale, BigDecimal.ROUND_HALF_UP);
    }
}
