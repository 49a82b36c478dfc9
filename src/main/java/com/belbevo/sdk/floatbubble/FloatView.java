/*
 * Draws a draggable bubble icon in its own application window over the activity and drives its
 * popup menu. Setup is posted to the UI thread: window params (restoring a saved edge position),
 * the icon view, touch and click handlers, two countdown timers and the FloatPopup. Dragging moves
 * the window, releasing snaps it to the nearer edge, and a tap opens the popup while the bubble
 * hides; the popup's onItemSelected and onClose bring the bubble back. The idle timer swaps in a
 * half-edge icon after three seconds, and the auto-close timer closes an open popup after six.
 * show, hide and destroy restart or cancel these timers.
 */
package com.belbevo.sdk.floatbubble;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.SdkConfigs;
import com.belbevo.sdk.util.AndroidVersion;
import com.belbevo.sdk.util.Logger;
import com.belbevo.sdk.util.PrefsUtils;
import com.belbevo.sdk.util.ResourceUtils;
import com.belbevo.sdk.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class FloatView implements View.OnClickListener, View.OnTouchListener, FloatPopup.PopupListener {


    private ImageView iconView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FrameLayout container;
    /**
     * idleTimer half-hides the icon after 3 s, and autoCloseTimer closes an open popup after 6 s.
     * Both stay null until init runs, which is what destroy checks.
     */
    private CountDownTimer idleTimer, autoCloseTimer;

    private int screenWidth;

    /**
     * Raw screen position at ACTION_DOWN. onTouchUp compares it with the last applied position to
     * tell a tap from a drag.
     */
    private float downRawX, downRawY;
    /**
     * Touch point within the icon at ACTION_DOWN. It is subtracted during moves so the same spot
     * of the icon stays under the finger.
     */
    private float touchOffsetX, touchOffsetY;
    private float lastRawX, lastRawY;

    /**
     * true shows the half image for the current edge; false shows the full logo.
     */
    private boolean isHalfHidden;
    private Activity activity;
    private List<FloatItem> items;
    private FloatPopup popup;
    private FloatViewListener listener;
    private static final String TAG = Logger.makeLogTag("FloatView");

    public FloatView(Activity act, List<FloatItem> floatItems, FloatViewListener listener) {
        // With a null activity every field stays null and init never runs, so show, hide and
        // destroy all return early, and getActivity returns null.
        if (act == null) {
            return;
        }
        this.activity = act;
        this.items = floatItems;
        this.listener = listener;

        // init touches views and the window manager, so it is posted. Callers can hold the object
        // before init has run, which is why show and hide check for null.
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

    }

    public Activity getActivity() {
        return activity;
    }

    private void init() {
        initWindowParams();
        createViews();
        setListeners();
        initTimers();
        createPopup();
        // After 3 seconds half hide icon
        idleTimer.start();
    }

    private void initWindowParams() {
        windowManager = activity.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        screenWidth = ScreenUtils.getScreenWidth(activity);
        int screenHeight = ScreenUtils.getScreenHeight(activity);

        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION, added through the activity's own window manager, ties the bubble
        // window to this activity. That is why FloatManager rebuilds the view when the activity
        // changes.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        // FLAG_NOT_FOCUSABLE leaves key input with the activity and lets touches outside the small
        // window reach the activity underneath.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        // When the config enables it, hardware acceleration is requested for both this window and
        // the activity's window.
        if (SdkConfigs.load(activity).isFloatHwStatus()) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Update coordinates

        String value = PrefsUtils.getString("BubblePosition");
        // Saved as "x,y". The saved x only picks a side, so the bubble always reopens at an edge.
        // Example: screenWidth 1080 and "700,400" give x 1080 and y 400. A bad number or a missing
        // part throws and falls back to the left edge at mid height.
        if (!TextUtils.isEmpty(value) && value.contains(",")) {
            try {
                String[] coordinates = value.split(",");
                String backupX = coordinates[0];
                String backupY = coordinates[1];

                layoutParams.x = isLeftOfCenter(Integer.parseInt(backupX)) ? 0 : screenWidth;
                layoutParams.y = Integer.parseInt(backupY);

            } catch (Exception e) {
                layoutParams.x = 0;
                layoutParams.y = screenHeight / 2;
            }
        } else {
            // With no saved position the bubble starts at the left edge, at mid height in portrait
            // and 100 px from the top otherwise.
            layoutParams.x = 0;
            if (isPortrait()) {
                //竖屏
                layoutParams.y = screenHeight / 2;
            } else {
                //横屏
                layoutParams.y = 100;
            }
        }
    }

    private boolean isPortrait() {
        return ScreenUtils.isPortrait(activity);
    }

    private void createViews() {
        container = new FrameLayout(activity);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        container.setLayoutParams(containerParams);

        iconView = new ImageView(activity);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon starts half-hidden and the container GONE, so the window is added invisible and
        // first appears when show runs.
        isHalfHidden = true;
        updateIcon();
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        container.addView(iconView, iconParams);

        container.setVisibility(View.GONE);

        addViewToWindow();

        updateTouchArea();
    }

    private void addViewToWindow() {
        windowManager.addView(container, layoutParams);
    }

    private void setListeners() {
        // onTouch always returns true, so the view's own click handling never sees touches. Taps
        // are instead detected in onTouchUp.
        iconView.setOnTouchListener(this);
        iconView.setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // By default, the parent's coordinate system is used, and we want to use the original coordinate system
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(iconView)) {
            onIconClicked();
        }
    }

    /**
     * Shared by the tap-on-release path and onClick. It notifies the listener first, then opens
     * the popup.
     */
    private void onIconClicked() {

        if (listener != null) {
            listener.onBubbleClick();
        }

        showPopup();
    }

    private void onTouchDown(MotionEvent event) {
        touchOffsetX = event.getX();
        touchOffsetY = event.getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        // Touching reveals the full icon and stops the idle countdown, so the icon cannot
        // half-hide in the middle of a drag.
        isHalfHidden = false;
        updateIcon();
        idleTimer.cancel();
        updateTouchArea();
    }

    private void onTouchMove(MotionEvent event) {

        // Does not respond if the movement is within 10 pixels
        if (Math.abs(downRawX - event.getRawX()) < 10 && Math.abs(downRawY - event.getRawY()) < 10) {
            return;
        }

        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        // Window x and y are the raw finger position minus the grip offset; this works because
        // gravity is START|TOP.
        layoutParams.x = (int) (lastRawX - touchOffsetX);
        layoutParams.y = (int) (lastRawY - touchOffsetY);
        updateLayout();
    }

    private void onTouchUp() {
        // Snaps to the nearer edge. Example: with width 1080, a release at x 600 goes to 1080, and
        // one at x 500 goes to 0.
        layoutParams.x = isOnLeftSide() ? 0 : screenWidth;
        updateLayout();
        updateTouchArea();
        // Exact equality means no move passed the 10 px threshold, so the gesture counts as a tap.
        // Otherwise the idle countdown restarts after the drag.
        if (lastRawX == downRawX && lastRawY == downRawY) {
            onIconClicked();
        } else {
            idleTimer.start();
        }
    }

    private void initTimers() {
        // The interval equals the total duration and onTick is empty, so only onFinish does any
        // work.
        idleTimer = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                isHalfHidden = true;
                updateIcon();
            }
        };

        autoCloseTimer = new CountDownTimer(6000, 6000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (getPopup() != null) {
                    // Animated close. The popup's dismiss listener then calls onClose, which
                    // restores the bubble.
                    getPopup().dismiss();
                }
            }
        };
    }

    private void updateLayout() {
        // Called only from touch handling, while container is attached to the window.
        windowManager.updateViewLayout(container, layoutParams);
    }

    private void createPopup() {
        popup = new FloatPopup(activity, items, this);
    }

    /**
     * Creates the popup on demand if it is missing; init normally creates it first.
     */
    private FloatPopup getPopup() {
        if (popup == null) {
            createPopup();
        }
        return popup;
    }

    /**
     * The side is read before the bubble hides, and container is passed as the anchor so the popup
     * lines up with the bubble's screen y. Auto-close starts and the idle countdown stops while
     * the menu is open.
     */
    private void showPopup() {
        boolean isLeftSide = isOnLeftSide();
        slideOutBubble(isLeftSide);
        getPopup().show(isLeftSide, container);
        autoCloseTimer.start();
        idleTimer.cancel();
    }

    /**
     * For an item pick this also starts the animated dismiss. When that finishes, onClose calls
     * this method again with false. The full icon slides back and the idle countdown restarts.
     */
    private void restoreBubble(boolean isPopupItemClick) {
        if (isPopupItemClick) {
            getPopup().dismiss();
        }
        isHalfHidden = false;
        updateIcon();
        slideInBubble(isOnLeftSide());
        autoCloseTimer.cancel();
        idleTimer.start();
    }

    private void slideOutBubble(boolean isLeftSide) {
        // The container is hidden at once through alpha 0 and GONE. translationX is left at the
        // edge offset, which slideInBubble animates back to 0.
        container.setAlpha(0);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(container, "translationX", 0, (isLeftSide ? -container.getWidth() : container.getWidth()));
        translationX.setDuration(300);
        translationX.setInterpolator(new AccelerateDecelerateInterpolator());
        translationX.start();

        container.setVisibility(View.GONE);
    }

    private void slideInBubble(boolean isLeftSide) {
        container.setVisibility(View.VISIBLE);
        // Starts from the offset slideOutBubble left and fades in from 0, undoing the slide-out
        // over 300 ms.
        ObjectAnimator oa = ObjectAnimator.ofFloat(container, "translationX", (isLeftSide ? -container.getWidth() : container.getWidth()), 0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, "alpha", 0, 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(oa, animator);
        set.setDuration(300);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    private void removeView(View v) {
        try {
            // A failed removal is only printed, so destroy does not throw when the window is
            // already detached.
            windowManager.removeViewImmediate(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isOnLeftSide() {
        return isLeftOfCenter(layoutParams.x);
    }

    private boolean isLeftOfCenter(int x) {
        // The exact center counts as left: with width 1080, x 540 is left and 541 is right.
        return x <= screenWidth / 2;
    }

    /**
     * The half image matches the edge the window sits on. The full logo is used while the icon is
     * touched or being restored.
     */
    private void updateIcon() {
        if (isHalfHidden) {
            if (isOnLeftSide()) {
                iconView.setImageResource(ResourceUtils.getDrawableId(activity, "belbevo_bubble_logo_half_left"));
            } else {
                iconView.setImageResource(ResourceUtils.getDrawableId(activity, "belbevo_bubble_logo_half_right"));
            }
        } else {
            iconView.setImageResource(ResourceUtils.getDrawableId(activity, "belbevo_bubble_logo_normal"));
        }

    }

    public void show() {

        // Guards against calls made before init has run or after destroy has cleared
        // windowManager.
        if (windowManager == null || container == null) {
            return;
        }

        isHalfHidden = false;

        // Posted to the UI thread. It closes any popup, half-hides the icon,
        // makes it visible and restarts the idle countdown.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                getPopup().dismissPopup();
                isHalfHidden = true;
                updateIcon();
                container.setVisibility(View.VISIBLE);
                updateTouchArea();
                autoCloseTimer.cancel();
                idleTimer.start();
            }
        };

        AppHelper.runOnUiThread(task);

    }

    public void hide() {
        if (windowManager == null || container == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                getPopup().dismissPopup();
                container.setVisibility(View.GONE);
                updateTouchArea();
                idleTimer.cancel();
                autoCloseTimer.cancel();
            }
        };

        AppHelper.runOnUiThread(task);
    }

    /**
     * Timers are cancelled and the snapped position is saved immediately. The window removal is
     * posted to the UI thread. Before init has run (or with no activity) there is nothing to
     * release.
     */
    public void destroy() {
        if (idleTimer == null) {
            return;
        }
        autoCloseTimer.cancel();
        idleTimer.cancel();
        // Saved before removal so that the next FloatView reopens on the same side and at the same
        // height.
        savePosition();
        if (windowManager != null) {

            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeView(container);
                    windowManager = null;
                }
            });

        }

        Logger.d(TAG, "release");
    }

    private void savePosition() {
        // After any release x is 0 or screenWidth, and on reload only its side of the center is
        // used.
        String value = layoutParams.x + "," + layoutParams.y;
        PrefsUtils.putString("BubblePosition", value);
    }

    @Override
    public void onItemSelected(FloatItem item) {
        // The bubble restore and animated popup close start first. The listener then receives the
        // item id, not the item.
        restoreBubble(true);
        if (listener != null) {
            listener.onItemIdSelected(item.getItemId());
        }
    }

    @Override
    public void onClose() {
        restoreBubble(false);
    }

    public interface FloatViewListener {
        void onBubbleClick();

        void onItemIdSelected(int itemId);
    }

    /**
     * From Android 10 on, the bubble's visible area is excluded from system edge gestures so
     * dragging at the screen edge is not taken as a gesture. It is recomputed after each
     * visibility or position change.
     */
    private void updateTouchArea() {
        if (AndroidVersion.isQOrLater()) {
            ArrayList<Rect> rects = new ArrayList<Rect>();
            Rect rect = new Rect();
            // The rect is in the container's own coordinates, which is what
            // setSystemGestureExclusionRects expects.
            container.getLocalVisibleRect(rect);
            rects.add(rect);
            container.setSystemGestureExclusionRects(rects);
        }

    }

}
