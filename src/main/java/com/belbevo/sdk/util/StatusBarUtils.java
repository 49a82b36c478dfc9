/*
 * Switches the system status and navigation bars with system UI visibility flags on a window's
 * decor view and reads the status bar height from the framework's dimen resource. The helpers OR
 * flags in or mask them out of the current value, so they combine with flags set elsewhere.
 */
package com.belbevo.sdk.util;

import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 状态栏与导航栏
 */
public final class StatusBarUtils {
    /**
     * Stable layout plus hiding the navigation bar in sticky immersive mode, so bars swiped in
     * hide again by themselves.
     */
    private static final int HIDE_NAVIGATION_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private StatusBarUtils() {
    }

    /** 沉浸式：隐藏状态栏和导航栏 */
    public static void applyImmersive(Window window) {
        View decor = window.getDecorView();
        // ORing onto the current value keeps flags already set; the two fullscreen flags also hide
        // the status bar.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | HIDE_NAVIGATION_FLAGS
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /** 隐藏导航栏 */
    public static void hideNavigationBar(Window window) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | HIDE_NAVIGATION_FLAGS);
    }

    /** 显示导航栏 */
    public static void showNavigationBar(Window window) {
        View decor = window.getDecorView();
        // Clears only the four navigation flags, so the fullscreen flags added by applyImmersive
        // stay set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~HIDE_NAVIGATION_FLAGS);
    }

    /** 状态栏高度（px），取不到为 0 */
    public static int getStatusBarHeight(Context context) {
        // Looks in the "android" package because the height is a framework resource, not one of
        // the app's.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
