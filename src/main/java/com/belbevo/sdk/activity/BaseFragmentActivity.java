/*
 * Hosts fragments in a named container, creating them on demand and caching them by tag. onCreate
 * sets the layout, lets the subclass read arguments and build views, restores the saved current
 * fragment or shows the default one, and then installs listeners. Switches go through
 * FragmentSwitcher and are skipped between onSaveInstanceState and the next onResume. Back presses
 * are offered to the current fragment first.
 */
package com.belbevo.sdk.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.belbevo.sdk.fragment.BackHandler;
import com.belbevo.sdk.fragment.BaseFragment;
import com.belbevo.sdk.fragment.FragmentHost;
import com.belbevo.sdk.fragment.FragmentSwitcher;

import java.util.LinkedHashMap;

public abstract class BaseFragmentActivity extends BaseActivity implements BackHandler, FragmentHost {


  private static final String CURRENT_FRAGMENT_KEY = "current_fragment";

  /**
   * 记录当前Fragment
   */
  protected BaseFragment currentFragment;
  protected FragmentSwitcher fragmentSwitcher;
  /**
   * Fragment缓存
   * key : tag
   */
  protected LinkedHashMap<String, BaseFragment> fragmentCache;
  /**
   * Set once the state is saved; fragment switches are skipped until the next resume.
   */
  private boolean isStateSaved;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId(getLayoutResName()));
    readArguments(savedInstanceState);
    initViews();
    // This must come after readArguments, because the shown subclasses build their fragment in
    // createFragment from fields that readArguments sets.
    restoreFragment(savedInstanceState);
    initListeners();
  }

  protected void restoreFragment(Bundle savedInstanceState) {
    fragmentSwitcher = new FragmentSwitcher(this);
    BaseFragment fragment;
    if (savedInstanceState != null) {
      fragment = (BaseFragment) getFragmentManager()
          .findFragmentByTag(savedInstanceState.getString(CURRENT_FRAGMENT_KEY));
      // After recreation, this holds the fragment the manager kept under the saved tag, or null.
      // When it is null the default fragment is shown, but currentFragment stays null until
      // setSelectedFragment is called.
      currentFragment = fragment;
      if (fragment == null) {
        fragment = getOrCreateFragment(getDefaultFragmentTag());
      }
    } else {
      // 第一次加载
      fragment = getOrCreateFragment(getDefaultFragmentTag());
    }
    if (fragment == null) {
      return;
    }
    showFragment(fragment, false, true);
  }

  @Override
  public BaseFragment getOrCreateFragment(String fragmentTag) {
    if (fragmentCache == null) {
      fragmentCache = new LinkedHashMap<>();
    }
    if (TextUtils.isEmpty(fragmentTag)) {
      return null;
    }
    // Lookup order is the cache, then the FragmentManager (which holds fragments re-attached after
    // recreation), then createFragment. A null result is cached as null, so a later call tries
    // again.
    if (fragmentCache.get(fragmentTag) == null) {
      BaseFragment fragment =
          (BaseFragment) getFragmentManager().findFragmentByTag(fragmentTag);
      if (fragment == null) {
        fragment = createFragment(fragmentTag);
      }
      fragmentCache.put(fragmentTag, fragment);
    }
    return fragmentCache.get(fragmentTag);
  }

  @Override
  public void setSelectedFragment(BaseFragment fragment) {
    currentFragment = fragment;
  }

  @Override
  public void showFragment(BaseFragment fragment, boolean replace, boolean addToBackStack) {
    // The switch is dropped, not queued, so any switch requested between onSaveInstanceState and
    // onResume is lost.
    if (isStateSaved) {
      return;
    }
    fragmentSwitcher.showFragment(fragment, getViewId(getContainerResName()),
        fragment.getFragmentName(), replace, addToBackStack);
  }

  @Override
  public void onBackPressed() {
    // Requires currentFragment to be set. When canExit is true the fragment handles the press;
    // otherwise the default Activity back behaviour runs.
    if (currentFragment.canExit()) {
      currentFragment.handleBackPressed();
    } else {
      superOnBackPressed();
    }
  }

  /**
   * Lets code outside onBackPressed run the default Activity back behaviour directly.
   */
  protected void superOnBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    if (currentFragment != null) {
      // The fragment name is saved because showFragment passes it as the tag, which is how
      // restoreFragment finds the fragment again.
      outState.putString(CURRENT_FRAGMENT_KEY, currentFragment.getFragmentName());
    }
    isStateSaved = true;
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    isStateSaved = false;
  }

  /**
   * 从bundle加载状态
   */
  protected abstract void readArguments(Bundle savedInstanceState);

  protected abstract void initViews();

  protected abstract void initListeners();

  protected abstract String getLayoutResName();

  protected abstract BaseFragment createFragment(String tag);

  /**
   * 默认显示的页面
   */
  protected abstract String getDefaultFragmentTag();

  /**
   * fragment控件容器
   */
  protected abstract String getContainerResName();
}
