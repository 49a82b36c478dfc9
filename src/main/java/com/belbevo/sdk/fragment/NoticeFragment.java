/*
 * Notice page built on CommonWebFragment that adds a notice type, saved and restored like the
 * other arguments. Types 3 and 4 show an exit text on the right button and call
 * ApkInstaller.exitGame when leaving. Other types show a close icon and call NoticeManager's
 * onFinish instead. The back key only walks web history, so the right button is the way out. The
 * page title follows the page once it moves off the starting URL.
 */
package com.belbevo.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.belbevo.sdk.core.NoticeManager;
import com.belbevo.sdk.util.ApkInstaller;
import com.belbevo.sdk.util.ResourceUtils;

public class NoticeFragment extends CommonWebFragment {
    private static final String NOTICE_TYPE_KEY = "NoticeType";
    public static final String NOTICE_FRAGMENT_NAME = "NoticeFragment";

    private int noticeType;

    public static BaseFragment newInstance(Context context,String title,String url,int type){
        Bundle args = new Bundle();
        args.putString(TITLE_KEY,title);
        args.putString(URL_KEY,url);
        // showExit is always false, so exit finishes the activity without a dialog.
        args.putBoolean(SHOW_EXIT_KEY, false);
        args.putInt(NOTICE_TYPE_KEY, type);
        BaseFragment fragment = new NoticeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getFragmentName() {
        return NOTICE_FRAGMENT_NAME;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        if (savedInstanceState != null) {
            // A missing key reads as 0, which takes the close-icon branch.
            noticeType = savedInstanceState.getInt(NOTICE_TYPE_KEY);
        } else {
            noticeType = getArguments().getInt(NOTICE_TYPE_KEY);
        }
    }

    @Override
    protected void setupTitleBar() {
        // 左键
        titleBar.setLeftVisible(true).setCenterText(getTitle());

        // 右键
        if (noticeType != 3 && noticeType != 4) {
            // Any type except 3 and 4 gets the close icon; types 3 and 4 get the exit text,
            // matching the branch in exitPage.
            titleBar.setRightIcon("belbevo_title_close");
        } else {
            titleBar.setRightText(ResourceUtils.getString(activity, "belbevo_exit"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(NOTICE_TYPE_KEY,noticeType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onTitleReceived(WebView view, String title) {
        super.onTitleReceived(view, title);
        // Shows the page title unless it is empty or the page is still at the starting URL (a
        // trailing slash is ignored). For example, title "X" at the starting URL keeps the
        // argument title, and after navigating away "X" is shown.
        if (!TextUtils.isEmpty(title) && !isSameUrl(view.getUrl(), url)) {
            titleBar.setCenterText(title);
        } else {
            titleBar.setCenterText(this.title);
        }
    }

    @Override
    protected void onPageLoaded(String url) {
        super.onPageLoaded(url);
        // super first toggles the left icon, then the whole left side is toggled on the same
        // condition.
        if (webView.canGoBack()) {
            titleBar.setLeftVisible(true);
        } else {
            titleBar.setLeftVisible(false);
        }
    }

    @Override
    public void handleBackPressed() {
        // With no history nothing happens, so the back key never leaves this page.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    protected void exitPage() {
        if (noticeType == 3 || noticeType == 4) {
            // After the type-specific cleanup, super.exitPage calls exit, which finishes the
            // activity because showExit is false.
            ApkInstaller.exitGame(activity);
        } else {
            closeSession();
        }
        super.exitPage();
    }

    private void closeSession() {
        NoticeManager.getInstance().onFinish();
    }
}
