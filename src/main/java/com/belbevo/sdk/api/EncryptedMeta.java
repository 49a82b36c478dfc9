/*
 * ResponseMeta with one extra encrypted flag, false until set; toString adds nothing beyond
 * ResponseMeta's.
 */
package com.belbevo.sdk.api;

public class EncryptedMeta extends ResponseMeta {
    // 是否加密
    private boolean encrypted = false;

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
