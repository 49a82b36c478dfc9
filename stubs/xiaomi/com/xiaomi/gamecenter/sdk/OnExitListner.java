// Stand-in for the Xiaomi game SDK, written for this project (not the real SDK).
package com.xiaomi.gamecenter.sdk;

/** 退出结果回调（名称拼写与调用方一致），10001 表示确认退出 */
public interface OnExitListner {
    void onExit(int code);
}
