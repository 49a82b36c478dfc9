/*
 * Parses text into numbers and does decimal arithmetic on text operands using BigDecimal. The
 * parse methods return a default on empty or malformed input instead of throwing. The arithmetic
 * methods let parse and arithmetic errors reach the caller, and they round results half up to the
 * requested scale.
 */
package com.belbevo.sdk.channel;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * 数字类型转换工具
 */
public class ChannelMathUtil {

    private ChannelMathUtil() {
    }

    public static int stringToInt(String str){
        return stringToInt(str, 0);
    }

    public static int stringToInt(String str, int def){
        if(TextUtils.isEmpty(str)) return def;
        try {
            // BigDecimal accepts decimals and exponents, and intValue drops the fraction, so
            // "12.7" gives 12 and "1e3" gives 1000.
            return new BigDecimal(str).intValue();
        }catch (Exception e){
            return def;
        }
    }

    public static long stringToLong(String str){
        return stringToLong(str, 0L);
    }

    public static long stringToLong(String str, long def){
        if(TextUtils.isEmpty(str)) return def;
        try {
            return new BigDecimal(str).longValue();
        }catch (Exception e){
            return def;
        }
    }

    public static float stringToFloat(String str){
        // The int 0 is widened to 0.0f as the default.
        return stringToFloat(str, 0);
    }

    public static float stringToFloat(String str, float def){
        if(TextUtils.isEmpty(str)) return def;
        try {
            return new BigDecimal(str).floatValue();
        }catch (Exception e){
            return def;
        }
    }

    public static BigDecimal add(String v1, String v2, int scale) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        // Rounding is half up, so adding "1.005" and "0" at scale 2 gives 1.01.
        return b1.add(b2).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal subtract(String v1, String v2, int scale) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.subtract(b2).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal multiply(String v1, String v2, int scale) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.multiply(b2).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal divide(String v1, String v2, int scale) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        // The scale is applied during the division, so "1" divided by "3" at scale 2 gives 0.33. A
        // zero divisor throws ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP);
    }

}
