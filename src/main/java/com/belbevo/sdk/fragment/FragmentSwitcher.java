/*
 * Switches which fragment an activity shows, committing each switch in one transaction. It either
 * replaces the container's contents, or hides the fragment it last showed and then adds the target
 * if new or shows it if already added. The switch can optionally be pushed onto the back stack.
 * The switcher remembers the target after each commit so the next switch can hide it.
 */
package com.belbevo.sdk.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;

import com.belbevo.sdk.util.Logger;

public class FragmentSwitcher {
    private static final String TAG = Logger.makeLogTag("CwFragmentManager");
    private Activity activity;

    private BaseFragment currentFragment;

    public FragmentSwitcher(Activity activity) {
        this.activity = activity;
    }

    public void showFragment(BaseFragment target, int containerId, String tag, boolean replace, boolean addToBackStack) {
        // With a null activity or target, nothing happens and currentFragment is unchanged.
        if (activity == null || target == null) {
            return;
        }
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

        if (replace) {
            // replace removes what is in the container, so the previous fragment is not hidden
            // separately.
            transaction.replace(containerId, target, tag);
        } else{
            if (!target.isAdded()){ // 没有加入
                // On the first call currentFragment is null, so there is nothing to hide.
                if (currentFragment != null){
                    transaction.hide(currentFragment);
                }
                transaction.add(containerId,target,tag);
            } else { // 加入
                if (currentFragment != null){
                    transaction.hide(currentFragment);
                }
                transaction.show(target);
            }
        }

        if (addToBackStack){ // 加入backstack
            // A null name is used, so the entry can only be popped by position.
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // This is set only after commit, so it always names the last target that was switched to.
        currentFragment = target;
    }
}
