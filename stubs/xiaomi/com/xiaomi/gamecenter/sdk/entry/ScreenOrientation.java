// Stand-in for the Xiaomi game SDK, written for this project (not the real SDK).
package com.xiaomi.gamecenter.sdk.entry;

/** 屏幕方向 */
public enum ScreenOrientation {
    horizontal,
    vertical
}
