/*
 * Encrypts and decrypts protocol text with AES under a 16-byte MD5 key taken from any string,
 * which gives AES-128, and carries the ciphertext as Base64 text; errors such as a wrong key reach
 * the caller as exceptions.
 */
package com.belbevo.sdk.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 协议加解密：AES/ECB/PKCS5Padding，密钥为任意文本的 MD5 字节，密文为单行、URL 安全的 Base64
 */
public final class CipherUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    /**
     * URL-safe alphabet with no line breaks and no trailing '=' padding; decrypt decodes with
     * these same flags.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private CipherUtil() {
    }

    /** 加密 */
    public static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF_8)), FLAGS);
    }

    /** 解密，空串得空串 */
    public static String decrypt(String text, String key) throws Exception {
        // Null or blank input returns an empty string before any cipher work, and any other text
        // is trimmed before decoding.
        if (text == null || text.trim().length() == 0) {
            return "";
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
        return new String(cipher.doFinal(Base64.decode(text.trim(), FLAGS)), UTF_8);
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        // A null key is hashed the same way as an empty string, so the two give the same AES key.
        byte[] bytes = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes(UTF_8));
        return new SecretKeySpec(bytes, "AES");
    }
}
