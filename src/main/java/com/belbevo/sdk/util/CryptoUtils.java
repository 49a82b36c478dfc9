/*
 * Hashes text with SHA-256 or MD5 and returns the digest as lowercase hex; null counts as empty
 * text, and an unavailable algorithm gives an empty string.
 */
package com.belbevo.sdk.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 摘要工具类
 */
public final class CryptoUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private CryptoUtils() {
    }

    /** 由 appId|packetId|initKey 派生初始化密钥（SHA-256，小写十六进制） */
    public static String hash(String text) {
        return digest("SHA-256", text);
    }

    /** MD5，32位小写十六进制 */
    public static String md5(String text) {
        return digest("MD5", text);
    }

    /** 编码订单号：空串得空串，结果不含逗号 */
    public static String encode(String text) {
        // Null or empty order numbers stay empty and are not hashed; any other value becomes 32
        // hex characters, which can never contain a comma.
        if (text == null || text.length() == 0) {
            return "";
        }
        return md5(text);
    }

    private static String digest(String algorithm, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] bytes = md.digest((text == null ? "" : text).getBytes(UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte becomes two hex digits, and masking with 0xf drops the sign bits, so
                // byte -93 (0xA3) gives 'a' then '3'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
