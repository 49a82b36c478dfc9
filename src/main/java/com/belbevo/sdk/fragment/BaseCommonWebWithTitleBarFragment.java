/*
 * Adds a title bar on top of the web fragment, using its own layout that also holds the bar. The
 * fragment registers itself as the bar's listener: the left button steps back in web history and
 * the right button exits. After each page load, the left icon shows only when there is history to
 * go back to.
 */
package com.belbevo.sdk.fragment;

import android.os.Bundle;
import android.view.View;

import com.belbevo.sdk.ui.view.TitleBar;

public abstract class BaseCommonWebWithTitleBarFragment extends BaseCommonWebFragment implements TitleBar.TitleBarListener {
    protected TitleBar titleBar;

    @Override
    protected String getLayoutResName() {
        return "belbevo_fragment_common_webview_with_title_bar";
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        // This runs after super.initViews, so webView is bound too; setupTitleBar runs here, after
        // initData, so getTitle can use values read there.
        titleBar = findViewIn(rootView, "belbevo_title_bar");
        titleBar.init(activity, this);
        // 设置标题
        setupTitleBar();
    }

    /** 设置标题 */
    protected void setupTitleBar(){
        titleBar.setLeftIconVisible(true)
                .setLeftTextVisible(false)
                .setCenterText(getTitle())
                .setRightIcon("belbevo_title_close");

    }

    @Override
    protected void onPageLoaded(String url) {
        // setupTitleBar shows the left icon at first, and the first finished load hides it again
        // when there is no history.
        if (webView.canGoBack()) {
            titleBar.setLeftIconVisible(true);
        } else {
            titleBar.setLeftIconVisible(false);
        }
    }

    protected void goBackWebView() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    protected void exitPage() {
        exit();
    }

    @Override
    public void onLeftClick() {
        // Does nothing when there is no history; leaving is only through the right button or the
        // back key.
        goBackWebView();
    }

    @Override
    public void onRightClick() {
        exitPage();
    }
}
