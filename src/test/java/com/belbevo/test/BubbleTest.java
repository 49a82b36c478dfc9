/*
 * Checks the float bubble through its private fields, read by reflection from FloatManager's
 * floatView. The facade's channel is swapped for BubbleChannel before the app starts, so the SDK
 * allows the bubble and the user center and the test sees where the user center opens. Touch
 * events are sent straight to the icon to dock, drag and tap it. The popup's two item rows are
 * clicked in order, the switch-account item last, because it tears the bubble down.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belbevo.miaoyou.demo.MainActivity;
import com.belbevo.miaoyou.demo.R;
import com.belbevo.sdk.channel.Channel;
import com.belbevo.sdk.core.SdkFacade;
import com.belbevo.sdk.floatbubble.FloatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The float bubble's own job: docked half-hidden at an edge, dragged to the other edge, tapped open to its popup,
 * whose items open the channel's user center and switch the account. The shipped Xiaomi channel allows no bubble,
 * so a subclass allows it and records the user center call.
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleTest extends AppTestBase {

    @Test
    public void bubblePopupItemsReachTheirTargets() throws Exception {
        // Set before the app starts, so init turns the float menu on.
        backend.setAppSetting(APP, "showFloatMenu", 1);
        BubbleChannel channel = new BubbleChannel();
        // Replaced before startApp, so the SDK uses this channel from init onwards.
        ReflectionHelpers.setField(SdkFacade.getInstance(), "channel", channel);
        MainActivity main = StartDemo.startApp();
        login(main);
        // The activity's own Instrumentation, used to pass the demo through pause and resume after
        // login before the bubble is waited for.
        Instrumentation inst = ReflectionHelpers.getField(main, "mInstrumentation");
        inst.callActivityOnPause(main);
        inst.callActivityOnResume(main);
        // isShown tolerates a null container while the float view does not exist yet.
        waitUntil("bubble shown", () -> isShown(bubble("container")));

        // Shown docked at the left edge with the half-hidden logo.
        ImageView icon = bubble("iconView");
        // Compares resource ids recorded by the drawable's shadow, not drawable objects.
        assertEquals(drawableId(main, "belbevo_bubble_logo_half_left"), iconRes(icon));

        // Dragged to the right half: snaps to the right edge, full logo, half-hidden again after 3 s idle.
        int width = main.getResources().getDisplayMetrics().widthPixels;
        // DOWN, MOVE and UP at different points make a drag rather than a tap.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_MOVE, width - 50, 300);
        touch(icon, MotionEvent.ACTION_UP, width - 50, 300);
        WindowManager.LayoutParams params = bubble("layoutParams");
        // Snapping puts x at the full screen width.
        assertEquals(width, params.x);
        assertEquals(drawableId(main, "belbevo_bubble_logo_normal"), iconRes(icon));
        // Pumping advances the looper clock, so the 3 s idle timer expires without 3 s of real
        // time.
        waitUntil("half-hidden on the right", () ->
                iconRes(icon) == drawableId(main, "belbevo_bubble_logo_half_right"));

        // Tap: the bubble gives way to the popup with the two items.
        ViewGroup list = tapBubble(icon);
        // The bubble hides while the popup is open.
        assertFalse(isShown(bubble("container")));
        // The order matters: index 0 and index 1 are clicked below.
        assertEquals(Arrays.asList("用户中心", "切换账号"), itemNames(main, list));

        // User center: the channel's user center opens on the demo's screen; the popup closes, the bubble is back.
        list.getChildAt(0).performClick();
        // The field is volatile, so the write made by showUserCenter is seen by this polling loop.
        waitUntil("user center", () -> channel.userCenter != null);
        // The user center must open on the demo's activity itself.
        assertSame(main, channel.userCenter);
        // The popup closing and the bubble returning are checked together.
        waitUntil("popup closed", () -> !popupWindow().isShowing() && isShown(bubble("container")));

        // Switch account: the demo is back at its login button, the session and the bubble are gone.
        list = tapBubble(icon);
        // The item row drops taps within 500 ms of the last one.
        Thread.sleep(500);
        // The second row is switch account.
        list.getChildAt(1).performClick();
        waitForToast("Demo:用户退出登录");
        waitUntil("login button", () -> isShown(main.findViewById(R.id.demo_login_btn)));
        // Logout clears the session and removes the float view altogether.
        assertFalse(SdkFacade.getInstance().isLoggedIn());
        assertNull(ReflectionHelpers.getField(FloatManager.getInstance(), "floatView"));
    }

    /** Taps the bubble as a finger does and returns the popup's item row once it shows. */
    private static ViewGroup tapBubble(ImageView icon) {
        // DOWN and UP at the same point with no move in between count as a tap.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_UP, 5, 5);
        // The PopupWindow is read by reflection from the bubble's popup field.
        waitUntil("popup", () -> popupWindow().isShowing());
        return (ViewGroup) popupWindow().getContentView();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both timestamps are "now", with meta state 0, and the coordinates are relative to the
        // view.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Dispatched straight to the view, bypassing window input.
        view.dispatchTouchEvent(event);
        // Recycled once dispatched; the view must not keep the event.
        event.recycle();
    }

    private static List<String> itemNames(Context context, ViewGroup list) {
        List<String> names = new ArrayList<>();
        // Looked up by name, as the SDK does, because its ids are not part of the test's R class.
        int nameId = context.getResources().getIdentifier("belbevo_name_tv", "id", context.getPackageName());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every item row must contain a TextView with that id.
            names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /** A field of the bubble's FloatView. */
    private static <T> T bubble(String field) {
        // The float view is private to FloatManager and is null once it is torn down.
        Object floatView = ReflectionHelpers.getField(FloatManager.getInstance(), "floatView");
        // Returns null rather than throwing when no bubble exists, which lets the waiting checks
        // poll safely.
        return floatView == null ? null : ReflectionHelpers.<T>getField(floatView, field);
    }

    private static PopupWindow popupWindow() {
        // Assumes the bubble exists; it is only called once the popup has been opened.
        return ReflectionHelpers.getField(bubble("popup"), "popupWindow");
    }

    private static int iconRes(ImageView icon) {
        // The shadow records which resource the icon's drawable was created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static int drawableId(Context context, String name) {
        // Resolved by name at run time, so the test does not depend on generated ids.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** The shipped Xiaomi channel with the bubble and the user center allowed; records the user center call. */
    static class BubbleChannel extends Channel {
        /**
         * Written by showUserCenter and read by the test's polling loop, so volatile keeps the
         * write visible to that thread.
         */
        volatile Activity userCenter;

        @Override
        public boolean enableSdkBubble(Context context) {
            // Overrides the shipped channel, whose answer would suppress the bubble.
            return true;
        }

        @Override
        public boolean isUserCenterAvailable(Context context) {
            // Makes the popup offer the user-center item.
            return true;
        }

        @Override
        public void showUserCenter(Activity activity) {
            // Recorded before delegating, so the call is seen even if the super call throws.
            userCenter = activity;
            super.showUserCenter(activity);
        }
    }
}
