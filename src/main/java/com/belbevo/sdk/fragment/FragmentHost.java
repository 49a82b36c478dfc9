package com.belbevo.sdk.fragment;

/**
 * 承载BaseFragment的Activity实现，用于切换Fragment
 */
public interface FragmentHost {

    /** 按tag取Fragment，没有则创建 */
    BaseFragment getOrCreateFragment(String fragmentTag);

    /** 显示Fragment */
    void showFragment(BaseFragment fragment, boolean replace, boolean addToBackStack);
}
