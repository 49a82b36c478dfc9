/*
 * Shows a side menu that slides out next to the bubble, listing the items in a horizontal list
 * inside a PopupWindow. The constructor indexes items by id and measures the content height once.
 * show picks the left or right background, animates the list in and places the window at the
 * screen edge level with the anchor. Item taps resolve their id through the map and go to the
 * PopupListener. Every dismissal, whether animated, immediate or by outside touch, reports onClose
 * through the window's dismiss listener.
 */
package com.belbevo.sdk.floatbubble;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupWindow;

import com.belbevo.sdk.ui.view.FloatHorizontalListView;
import com.belbevo.sdk.util.DensityUtils;
import com.belbevo.sdk.util.ResourceUtils;
import com.belbevo.sdk.util.ScreenUtils;
import com.belbevo.sdk.util.StatusBarUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatPopup implements View.OnClickListener, FloatHorizontalListView.ItemClickListener {
    private Activity activity;
    private PopupWindow popupWindow;
    private PopupListener listener;

    private FloatHorizontalListView listView;
    /**
     * Keyed by item id. With duplicate ids the last item wins, so onItemClick resolves every entry
     * with that id to the same item.
     */
    private Map<Integer, FloatItem> itemMap;

    /**
     * Measured once at construction. computeLocation uses it to keep the popup above the bottom of
     * the screen.
     */
    private int popupHeight;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Includes any navigation bar. When it exceeds screenHeight, computeLocation subtracts the
     * status bar height from the anchor y.
     */
    private final int rawScreenHeight;
    private boolean isLeftSide;

    public FloatPopup(Activity act, List<FloatItem> items, PopupListener listener) {
        this.activity = act;
        this.listener = listener;

        screenWidth = ScreenUtils.getScreenWidth(act);
        screenHeight = ScreenUtils.getScreenHeight(act);
        rawScreenHeight = ScreenUtils.getRealScreenHeight(act);

        buildItemMap(items);
        setupPopup(items);
    }

    private void buildItemMap(List<FloatItem> items) {
        itemMap = new HashMap<Integer, FloatItem>();
        for (FloatItem item : items) {
            itemMap.put(item.getItemId(), item);
        }
    }

    private void setupPopup(final List<FloatItem> items) {
        listView = ResourceUtils.inflate(activity, "belbevo_bubble", null);
        listView.setItems(items, this);
        // A tap on the list background closes the window at once, skipping the slide-out
        // animation.
        listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        popupWindow = new PopupWindow(activity);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // On older platform versions, PopupWindow only closes on an outside touch when a
        // background is set. The empty BitmapDrawable draws nothing.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // JELLY_BEAN_MR2 is API 18. Newer versions get a non-focusable popup, while 18 and below
        // get a focusable one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            popupWindow.setFocusable(false);
        } else {
            popupWindow.setFocusable(true);
        }

        popupWindow.setContentView(listView);
        // All dismissal paths end here, including outside touches and the end of hideAnimate, so
        // onClose fires once per actual dismiss.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // The height is measured before the window is ever shown, because the content has no
        // laid-out size yet.
        popupHeight = DensityUtils.measureHeight(popupWindow.getContentView());
    }

    private boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    void show(boolean isLeftSide, View anchorView) {
        this.isLeftSide = isLeftSide;

        // With no window or no items nothing is shown, but isLeftSide is already updated for the
        // next animations.
        if (popupWindow == null || itemMap.isEmpty()) {
            return;
        }

        //Change background

        if (isLeftSide) {
            listView.setBackgroundResource(ResourceUtils.getDrawableId(activity, "belbevo_bubble_bg_left"));
        } else {
            listView.setBackgroundResource(ResourceUtils.getDrawableId(activity, "belbevo_bubble_bg_right"));
        }

        // Runs before showAtLocation, so on a first show isShowing is still false and the slide-in
        // plays. If the window is already showing, the animation is skipped.
        showAnimate();

        Location location = computeLocation(isLeftSide, anchorView);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), location.gravity, location.x, location.y);
    }

    private Location computeLocation(boolean isLeftSide, View anchorView) {
        Location location = new Location();
        location.gravity = Gravity.NO_GRAVITY;

        // Compute Location Y


        int[] anchorXy = new int[2];
        anchorView.getLocationOnScreen(anchorXy);
        double anchorY = anchorXy[1];
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(activity);

        // Worked example: screenHeight 1920, popupHeight 200 and anchor y 1700 give 1700 + 260 =
        // 1960, which is at least 1920, so y is pinned to 1920 - 260 = 1660. The 1.3 factor leaves
        // a margin below the popup.
        if (anchorY + popupHeight * 1.3 >= screenHeight) {
            location.y = (int) (screenHeight - popupHeight * 1.3);
        } else {
            if (rawScreenHeight > screenHeight) {
                //有导航栏
                location.y = (int) (anchorY - statusBarHeight);
            } else {
                //无导航栏
                location.y = (int) anchorY;
            }
        }

        // Compute Location X

        if (isLeftSide) {
            location.x = 0;
        } else {
            // With NO_GRAVITY, x is an absolute offset from the left. The right side therefore
            // passes the full screen width rather than subtracting the popup width.
            location.x = screenWidth;
        }

        return location;
    }

    private void showAnimate() {
        if (isShowing()) {
            return;
        }

        // Starts one list width off toward the bubble's edge and fades from 0 to 1 over 300 ms.
        ObjectAnimator oa = ObjectAnimator.ofFloat(listView, "translationX", (isLeftSide ? -listView.getWidth() : listView.getWidth()), 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(listView, "alpha", 0, 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(oa, alpha);
        set.setDuration(300);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    private void hideAnimate() {
        if (!isShowing()) {
            return;
        }

        // Mirror of showAnimate. The window is only dismissed when the animation ends, so onClose
        // fires about 300 ms after dismiss is called.
        ObjectAnimator oa = ObjectAnimator.ofFloat(listView, "translationX", 0, (isLeftSide ? -listView.getWidth() : listView.getWidth()));
        ObjectAnimator alpha = ObjectAnimator.ofFloat(listView, "alpha", 1, 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(oa, alpha);
        set.setDuration(300);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        set.start();
    }

    /**
     * Animated close, used by the auto-close timer and by item picks. dismissPopup is the
     * immediate variant.
     */
    void dismiss() {
        hideAnimate();
    }

    void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(int id) {
        // An unknown id is ignored. The popup is not closed here; closing is left to the listener.
        FloatItem item = itemMap.get(id);
        if (item != null) {
            if (listener != null) {
                listener.onItemSelected(item);
            }
        }
    }

    /**
     * Holds the gravity and x/y offsets handed to showAtLocation.
     */
    private class Location {
        int x, y, gravity;
    }

    public interface PopupListener {
        void onItemSelected(FloatItem item);

        void onClose();
    }

}
