/*
 * Provides a WebView page base that fills in the shared web layout and drives loading. The base
 * onCreateView calls initViews, which binds the progress bar and web view. The base onViewCreated
 * then runs setupContent, which builds and attaches both clients before calling the subclass's
 * loadContent. Every navigation the page attempts goes through handleUrl, and finished pages and
 * received titles are forwarded to the overridable hooks onPageLoaded and onTitleReceived. The
 * progress callbacks show and hide the bar, back presses walk the web history before exiting, and
 * the web view is destroyed along with the fragment.
 */
package com.belbevo.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.TextView;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.ui.webview.CommonWebChromeClient;
import com.belbevo.sdk.ui.webview.CommonWebView;
import com.belbevo.sdk.ui.webview.CommonWebViewClient;
import com.belbevo.sdk.ui.webview.JsBridge;
import com.belbevo.sdk.ui.webview.ProgressListener;
import com.belbevo.sdk.util.NavigationBarHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public abstract class BaseCommonWebFragment extends BaseFragment implements ProgressListener {

    /**
     * Bound in initViews and null before the view is created, so the progress callbacks and back
     * handling assume the view exists.
     */
    protected CommonWebView webView;
    protected TextView progressBar;

    protected CommonWebViewClient webViewClient;
    protected CommonWebChromeClient chromeClient;

    protected abstract void loadContent();
    protected abstract String getTitle();

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected String getLayoutResName() {
        return "belbevo_fragment_common_webview";
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        progressBar = findViewIn(rootView, "belbevo_progress_bar");
        webView = findViewIn(rootView, "belbevo_web_view");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated, so setupContent has already started the first load;
        // subclasses return false to skip it, and CommonWebFragment passes true for full screen.
        if (shouldSetupStatusBar()) {
            NavigationBarHelper.assistWith(activity, isFullScreen());
        }
    }

    protected boolean shouldSetupStatusBar() {
        return true;
    }

    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // The clients must be attached before loadContent so the first load already goes through
        // them; chromeClient is also kept for onActivityResult.
        webViewClient = createWebViewClient();
        chromeClient = createChromeClient();
        webView.setClients(webViewClient, chromeClient);
        loadContent();
    }

    private CommonWebChromeClient createChromeClient() {
        return new CommonWebChromeClient(this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                onTitleReceived(view, title);
            }
        };
    }

    private CommonWebViewClient createWebViewClient() {
        // getClientFlags is read once, when the client is built; it defaults to 0.
        return new CommonWebViewClient(activity, new JsBridge(), this,getClientFlags()) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // handleUrl always returns true, so the WebView never follows a link itself;
                // ordinary URLs are loaded again through view.loadUrl.
                return handleUrl(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded(url);
            }
        };
    }

    /**
     * The checks are tried in order: the tel: prefix, then the .apk suffix, then the copy prefix,
     * else the URL loads in place. For example, "tel:12345" splits into "" and "12345", and
     * "12345" is dialled.
     */
    protected boolean handleUrl(WebView view, String url) {
        if (url.startsWith("tel:")) {
            String phone = url.split("tel:")[1];
            AppHelper.dialPhone(activity, phone);
        } else if (url.endsWith(".apk")) {
            AppHelper.openDownloadUrl(activity, url);
        }  else if (url.startsWith("http://sdk/copy/")) {
            String copyStr = "";
            try {
                copyStr = URLDecoder.decode(url.substring("http://sdk/copy/".length()), "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            AppHelper.showLabelToast(activity, copyStr, getString("belbevo_copy_success"));
        } else {
            view.loadUrl(url);
        }
        return true;
    }

    protected void onPageLoaded(String url) {

    }

    protected void onTitleReceived(WebView view, String title) {

    }

    protected int getClientFlags() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void handleBackPressed() {
        // Back steps through the web history first and calls exit only at the first page, which
        // subclasses may turn into a confirmation.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            exit();
        }
    }

    protected boolean isSameUrl(String url1,String url2){
        if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2))
            return false;
        if (url1.endsWith("/")){
            url1 = url1.substring(0, url1.length() - 1);
        }
        if (url2.endsWith("/")){
            url2 = url2.substring(0, url2.length() - 1);
        }
        return url1.equals(url2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before its view was created.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void updateProgress(Animation anim) {
        progressBar.startAnimation(anim);
    }

    @Override
    public void onProgressStart() {
        showView(progressBar);
    }

    @Override
    public void onProgressEnd() {
        // Passing false makes the bar INVISIBLE, so it keeps its space in the layout.
        setViewGone(progressBar, false);
    }
}
