/*
 * Keeps a single FloatView and decides whether, and in which activity, the floating bubble
 * appears. show is the entry point: after checking the bubble switch and the activity, it either
 * builds the item list on a new thread and then creates the view through AppHelper.runOnUiThread,
 * rebuilds the view for a different activity, or re-shows the existing one. The ready and
 * initializing flags are shared across those threads. initializing stops a second creation while
 * one is in flight, and is cleared when the view is shown or five seconds after a blocked call.
 */
package com.belbevo.sdk.floatbubble;

import android.app.Activity;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.SdkFacade;
import com.belbevo.sdk.util.ResourceUtils;
import com.belbevo.sdk.util.ThreadPoolManager;
import com.belbevo.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FloatManager {

    /**
     * Created lazily in getInstance. The inner null check inside the lock stops two threads that
     * both passed the first check from making two instances.
     */
    private static FloatManager instance;
    private FloatView floatView;
    private static final String TAG = Logger.makeLogTag("FloatManager");

    private volatile boolean ready;
    private List<FloatItem> items;
    private volatile boolean initializing;

    private FloatManager() {
    }

    public static FloatManager getInstance() {
        if (instance == null) {
            synchronized (FloatManager.class) {
                if (instance == null) {
                    instance = new FloatManager();
                }
            }
        }
        return instance;
    }

    /**
     * Items are built on a fresh thread, so resource loading and channel checks stay off the
     * caller's thread. The view itself is still made through AppHelper.runOnUiThread.
     */
    private void initFloat(final Activity activity) {
        Logger.d(TAG, "initFloat() called");
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadItemsAndCreate(activity);
            }
        }).start();
    }

    private void loadItemsAndCreate(Activity activity) {
        // ready stays false while items is being replaced, so a createAndShow on another thread
        // logs Not Ready instead of building from the list mid-rebuild.
        ready = false;
        items = buildItems();
        ready = true;
        // Nothing to show when no item is available
        if (isItemsEmpty()) {
            return;
        }
        createAndShow(activity);
    }

    /**
     * If no list exists yet, this starts a background build, and that build calls back here once
     * items is set. An empty result stops in loadItemsAndCreate, so the two methods cannot loop.
     */
    private void createAndShow(final Activity act) {
        if (isItemsEmpty()) {
            initFloat(act);
            return;
        }

        if (!ready) {
            Logger.e(TAG, "createAndShow: Not Ready!");
            return;
        }

        createFloatView(act);
    }

    private boolean isItemsEmpty() {
        return items == null || items.isEmpty();
    }

    private void createFloatView(final Activity act) {
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Bubble and menu-item clicks go to SdkFacade with the activity this view was made
                // for, not whichever activity is current.
                floatView = new FloatView(act, items, new FloatView.FloatViewListener() {
                    @Override
                    public void onBubbleClick() {
                        SdkFacade.getInstance().onBubbleClick(act);
                    }

                    @Override
                    public void onItemIdSelected(int id) {
                        SdkFacade.getInstance().handleItemClick(act, id);
                    }
                });

                showFloatView();
            }
        });


    }

    /**
     * synchronized so that show, hide and destroy do not interleave on floatView. The background
     * creation path still assigns floatView outside this lock.
     */
    public synchronized void show(final Activity act) {
        if (!SdkFacade.getInstance().isBubbleEnabled(act)) {
            return;
        }

        if (!AppHelper.isActivityAlive(act)) {
            return;
        }

        if (floatView == null) {
            Logger.w(TAG, "mFloat is null");

            // A creation is already in flight, so no second one starts. Five seconds later
            // initializing is cleared, which lets a later show retry if the first attempt never
            // reached showFloatView.
            if (initializing) {
                Logger.w(TAG, "show: mFloat is initializing");

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        initializing = false;
                    }
                };
                ThreadPoolManager.runAfterDelay(r, 5000L, true);
                return;
            } else {
                initializing = true;
            }

            createAndShow(act);
            return;
        }

        // Activity Changed

        if (!act.equals(floatView.getActivity())) {
            Logger.e(TAG, "show: Activity Changed!");
            // The view is bound to one activity's window, so a different activity gets a fresh
            // view. destroy runs first and saves the bubble position, which the new view then
            // reads back.
            floatView.destroy();
            createAndShow(act);
            return;
        }

        if (!ready) {
            Logger.e(TAG, "show: Not Ready");
            return;
        }

        showFloatView();

    }

    private void showFloatView() {
        // Clearing initializing here ends the in-flight period that show started.
        initializing = false;
        floatView.show();
    }

    public synchronized void hide() {
        Logger.d(TAG, "hide() called");

        if (floatView == null) {
            return;
        }
        floatView.hide();
    }

    public synchronized void destroy() {
        if (floatView == null) {
            return;
        }
        floatView.destroy();
        floatView = null;
    }

    /**
     * The user center item gets id 0 and switch account gets id 1; these are the ids later passed
     * to SdkFacade.handleItemClick. Each entry is added only if the channel reports it available,
     * so the list can be empty, and then no bubble is created.
     */
    private List<FloatItem> buildItems() {
        List<FloatItem> list = new ArrayList<FloatItem>();

        if (SdkFacade.getInstance().getChannel().isUserCenterAvailable(AppHelper.getContext())) {
            list.add(new FloatItem(
                    0,
                    ResourceUtils.getString(AppHelper.getContext(), "belbevo_user_center"),
                    ResourceUtils.getDrawable(AppHelper.getContext(), "belbevo_bubble_user_center")));
        }

        if (SdkFacade.getInstance().getChannel().isSwitchAccountAvailable(AppHelper.getContext())) {
            list.add(new FloatItem(
                    1,
                    ResourceUtils.getString(AppHelper.getContext(), "belbevo_switch_account"),
                    ResourceUtils.getDrawable(AppHelper.getContext(), "belbevo_bubble_switch_account")));

        }

        return list;
    }


}
