/*
 * Copies entries into a map while filtering them: a null or empty key is always dropped, and with
 * trimEmpty set a value whose text is empty is dropped too. putAll applies the same rule to every
 * entry of a source map.
 */
package com.belbevo.sdk.util;

import java.util.Map;

/**
 * Map 工具
 */
public final class MapUtils {

    private MapUtils() {
    }

    /** 空 key 不放；trimEmpty 时空值也不放 */
    public static void put(Map<String, Object> dest, String key, Object value, boolean trimEmpty) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        // Emptiness is judged on toString(), so with trimEmpty both null and "" are skipped while
        // a value such as 0 or false is kept.
        if (trimEmpty && StringUtils.isEmpty(value)) {
            return;
        }
        dest.put(key, value);
    }

    /** 把 src 的每一项按 put 的规则放进 dest（注意参数顺序：先源后目标） */
    public static void putAll(Map<String, Object> src, Map<String, Object> dest, boolean trimEmpty) {
        // A null source is a no-op, but a null dest throws on the first put.
        if (src == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : src.entrySet()) {
            put(dest, entry.getKey(), entry.getValue(), trimEmpty);
        }
    }
}
