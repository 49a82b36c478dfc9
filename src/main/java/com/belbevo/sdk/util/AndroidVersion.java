/*
 * Answers Android version questions for compatibility branches: the device's API level and release
 * string come from Build.VERSION, while the app's declared target SDK comes from the Context's
 * ApplicationInfo. Each device check compares SDK_INT against one Build.VERSION_CODES constant.
 * Each ...OrLater method delegates to the matching isApiAtLeast method, so both names give the
 * same answer. The target-SDK checks all go through getTargetSdkVersion, so a null Context makes
 * each of them false instead of throwing.
 */
package com.belbevo.sdk.util;

import android.content.Context;
import android.os.Build;

/**
 * 获取android版本，用于适配
 */
public class AndroidVersion {

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取target sdk版本
     */
    public static int getTargetSdkVersion(Context ctx){
        // A null Context yields 0, which is below every version code, so isTargetSdkAtLeastM, Q
        // and R all return false.
        if(ctx==null) return 0;
        return ctx.getApplicationInfo().targetSdkVersion;
    }

    /**
     * 判断target sdk版本
     */
    public static boolean isTargetSdkAtLeastM(Context ctx){
        // Target SDK is not the device level: an app targeting 22 running on an API 30 device gets
        // false here, while isApiAtLeastMarshmallow returns true.
        return getTargetSdkVersion(ctx) >= Build.VERSION_CODES.M;
    }

    public static boolean isTargetSdkAtLeastQ(Context ctx){
        return getTargetSdkVersion(ctx) >= Build.VERSION_CODES.Q;
    }

    public static boolean isTargetSdkAtLeastR(Context ctx){
        return getTargetSdkVersion(ctx) >= Build.VERSION_CODES.R;
    }

    /** 是否17+ **/
    public static boolean isApiAtLeastJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** 是否19+ **/
    public static boolean isApiAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** 是否lollipop及以上 **/
    public static boolean isLollipopOrLater() {
        return isApiAtLeastLollipop();
    }

    /** 是否L+ **/
    public static boolean isApiAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** 是否23+ **/
    public static boolean isMarshmallowOrLater() {
        return isApiAtLeastMarshmallow();
    }

    /** 是否23+ **/
    public static boolean isApiAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNougatOrLater() {
        return isApiAtLeastNougat();
    }

    public static boolean isApiAtLeastNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isOreoOrLater() {
        return isApiAtLeastOreo();
    }

    public static boolean isApiAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isPieOrLater() {
        return isApiAtLeastPie();
    }

    /** 是否28+ **/
    public static boolean isApiAtLeastPie() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isQOrLater() {
        return isApiAtLeastQ();
    }

    /** 是否29+ **/
    public static boolean isApiAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isROrLater() {
        return isApiAtLeastR();
    }

    /** 是否30+ **/
    public static boolean isApiAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
