// Stand-in for the Xiaomi game SDK, written for this project (not the real SDK).
package com.xiaomi.gamecenter.sdk;

import java.util.List;

/** 初始化结果回调 */
public interface OnInitProcessListener {
    void onMiSplashEnd();

    void finishInitProcess(List<String> list, int code);
}
