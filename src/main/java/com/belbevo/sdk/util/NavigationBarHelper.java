/*
 * Resizes an activity's content view when the soft keyboard appears or disappears, and can hide
 * the navigation bar while the keyboard is up. assist or assistWith builds an instance that is
 * kept alive only by the global-layout listener it registers on the first child of
 * android.R.id.content. On each layout pass, adjustContentHeight compares the visible frame height
 * with the last one seen. When it has changed, it resets the child's height and toggles the bar
 * through StatusBarUtils.
 */
package com.belbevo.sdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class NavigationBarHelper {
    private static final boolean DEBUG = false;

    private boolean hideNavBarEnabled;
    private View contentView;
    private FrameLayout contentFrame;
    private int lastUsableHeight;
    private FrameLayout.LayoutParams contentLayoutParams;

    public static void assist(final Activity activity) {
        assistWith(activity, true);
    }

    /**
     * @param enableHideNavigationBar 是否隐藏导航栏
     */
    public static void assistWith(final Activity activity, boolean enableHideNavigationBar) {
        new NavigationBarHelper(activity, enableHideNavigationBar);
    }

    private NavigationBarHelper(final Activity activity, boolean enableHideNavigationBar) {
        hideNavBarEnabled = enableHideNavigationBar;

        contentFrame = (FrameLayout) activity.findViewById(android.R.id.content);

        // Requires setContentView to have run already; with no child, getChildAt returns null and
        // the next line throws.
        contentView = contentFrame.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                adjustContentHeight(activity);
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustContentHeight(Activity activity) {
        int usableHeightNow = getUsableHeight();

        // lastUsableHeight starts at 0, so the first layout pass always adjusts; later passes with
        // an unchanged height do nothing.
        if (usableHeightNow != lastUsableHeight) {

            int usableHeightSansKeyboard = contentView.getRootView().getHeight();

            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            // More than a quarter of the root height hidden counts as a keyboard. With root 2000
            // and visible 1200, the difference is 800 > 500, so the content becomes 1200. With
            // visible 1900, the difference is 100, so the content returns to 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                contentLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                if (hideNavBarEnabled) hideNavBar(activity);
            } else {
                // keyboard probably just became hidden
                contentLayoutParams.height = usableHeightSansKeyboard;
                if (hideNavBarEnabled) showNavBar(activity);
            }

            contentView.requestLayout();
            lastUsableHeight = usableHeightNow;
        }
    }

    private int getUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);

        return (r.bottom - r.top);
    }

    private void showNavBar(Activity activity) {
        StatusBarUtils.showNavigationBar(activity.getWindow());
    }

    private void hideNavBar(Activity activity) {
        StatusBarUtils.hideNavigationBar(activity.getWindow());
    }
}
