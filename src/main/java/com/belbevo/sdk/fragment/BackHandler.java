package com.belbevo.sdk.fragment;

/**
 * 承载BaseFragment的Activity实现，返回键交给当前Fragment处理
 */
public interface BackHandler {

    /** 记录当前显示的Fragment */
    void setSelectedFragment(BaseFragment fragment);
}
