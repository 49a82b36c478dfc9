/*
 * Immutable holder for one OAID value passed to the fetch callback.
 */
package com.belbevo.sdk.util.oaid;

/**
 * OAID 获取结果，取不到时为空串
 */
public class OaidResult {
    private final String oaid;

    public OaidResult(String oaid) {
        this.oaid = oaid;
    }

    public String getOaid() {
        return oaid;
    }
}
