/*
 * Returns a string meta-data value from the app manifest by delegating to MetaDataUtils, with an
 * empty string when the key is missing.
 */
package com.belbevo.sdk.channel;

import android.content.Context;

import com.belbevo.sdk.util.MetaDataUtils;

/**
 * 读取清单里的meta-data
 */
public class ManifestInfo {

    private ManifestInfo() {
    }

    /** 获取meta-data的字符串值，缺失时返回空串 */
    public static String getMetaValue(Context context, String key) {
        // EwanMiApp calls string methods on the result, and MetaDataUtils never returns null.
        return MetaDataUtils.getString(context, key);
    }
}
