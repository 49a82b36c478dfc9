/*
 * String helpers: emptiness checks, random strings, UTF-8 URL encoding and decoding, trimming,
 * coloring a substring, masking the middle of a value and copying to the clipboard. Every
 * emptiness check goes through isEmpty, and the random helpers share one SecureRandom and a
 * private generator that picks characters from a fixed alphabet.
 */
package com.belbevo.sdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.belbevo.sdk.core.AppHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Random;

/**
 * 字符串工具
 */
public final class StringUtils {
    private static final String DIGITS = "0123456789";
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    private static final String ALPHANUMERIC = DIGITS + LETTERS + "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * SecureRandom gives unpredictable values; it is shared by all threads calling the random
     * helpers.
     */
    private static final Random RANDOM = new SecureRandom();

    private StringUtils() {
    }

    /** null 或文本长度为 0 */
    public static boolean isEmpty(Object value) {
        // Accepts any object and tests its toString text, which is why MapUtils uses it for map
        // values too.
        return value == null || value.toString().length() == 0;
    }

    /** 任一为空 */
    public static boolean isAnyEmpty(CharSequence... values) {
        // An empty varargs array makes this false and isAllEmpty true; a null array throws
        // NullPointerException.
        for (CharSequence value : values) {
            if (isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /** 全部为空 */
    public static boolean isAllEmpty(CharSequence... values) {
        for (CharSequence value : values) {
            if (!isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    /** 全部非空 */
    public static boolean isAllNotEmpty(CharSequence... values) {
        return !isAnyEmpty(values);
    }

    /** null 转 "" */
    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /** 随机字母数字串 */
    public static String randomString(int length) {
        return random(ALPHANUMERIC, length);
    }

    /** 随机数字串 */
    public static String randomDigits(int length) {
        return random(DIGITS, length);
    }

    /** 一个随机小写字母 */
    public static String randomChar() {
        return random(LETTERS, 1);
    }

    private static String random(String chars, int length) {
        // A negative length makes the StringBuilder constructor throw; 0 gives "".
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the alphabet, so randomDigits(4) yields one
            // of 10000 strings.
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** 加密前对请求文本做 UTF-8 URL 编码 */
    public static String encodeQuery(String text) throws UnsupportedEncodingException {
        // URLEncoder turns a space into "+" rather than "%20".
        return URLEncoder.encode(nullToEmpty(text), "UTF-8");
    }

    /** 加密后对 body 密文做 UTF-8 URL 编码，"" 得 "" */
    public static String encodeBody(String text) {
        try {
            return URLEncoder.encode(nullToEmpty(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }

    /** UTF-8 URL 解码，null 得 "" */
    public static String decode(String text) throws UnsupportedEncodingException {
        // decode turns "+" into a space and throws IllegalArgumentException on a malformed %
        // escape.
        return URLDecoder.decode(nullToEmpty(text), "UTF-8");
    }

    /** 清理 json 文本：null 得 ""，去掉首尾空白 */
    public static String sanitize(String text) {
        // trim removes characters up to and including U+0020, so control characters go too.
        return nullToEmpty(text).trim();
    }


    /** 把 all 中第一次出现的 part 着色；找不到 part 时原样返回 */
    public static Spannable highlight(String all, String part, int color) {
        SpannableString spannable = new SpannableString(nullToEmpty(all));
        // An empty part is skipped because indexOf("") would return 0 and add a zero-width span;
        // for all "abcabc" and part "bc" start is 1 and the span covers 1 to 3.
        int start = isEmpty(part) ? -1 : spannable.toString().indexOf(part);
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** 保留前 head 位和后 tail 位，中间用 * 遮住 */
    public static String mask(String text, int head, int tail) {
        // When head + tail covers the whole text nothing is hidden: mask("1234", 2, 2) returns
        // "1234" unchanged.
        if (text == null || text.length() <= head + tail) {
            return nullToEmpty(text);
        }
        // For "13812345678" with head 3 and tail 4 the loop adds stars at indexes 3 to 6, giving
        // "138****5678".
        StringBuilder sb = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - tail)).toString();
    }


    /** 复制到剪贴板 */
    public static void copyText(Context context, final String label, final String text) {
        // The application context lets the posted Runnable outlive the caller without keeping an
        // Activity alive.
        final Context appContext = context.getApplicationContext();
        // Callers include the JS bridge thread; the clipboard service wants the UI thread.
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // label is the clip's user-visible description; text is what gets pasted.
                cm.setPrimaryClip(ClipData.newPlainText(label, text));
            }
        });
    }
}
