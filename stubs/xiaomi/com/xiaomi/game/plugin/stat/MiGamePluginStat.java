// Stand-in for the Xiaomi game SDK, written for this project (not the real SDK).
package com.xiaomi.game.plugin.stat;

/** 统计插件设置 */
public class MiGamePluginStat {

    private MiGamePluginStat() {
    }

    /** 是否检查初始化环境；替身没有环境检查，所以不做任何事 */
    public static void setCheckInitEnv(boolean check) {
    }
}
