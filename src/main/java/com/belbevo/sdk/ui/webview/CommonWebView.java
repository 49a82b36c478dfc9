/*
 * A WebView subclass that applies one fixed set of settings in every constructor and receives its
 * clients later through setClients. setClients installs the CommonWebViewClient both as the page
 * client and as the script object named JsBridge.JS_INTERFACE_NAME. It also installs the
 * CommonWebChromeClient, which later gets the activity results forwarded by onActivityResult.
 * destroy detaches and clears the view before releasing it.
 */
package com.belbevo.sdk.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belbevo.sdk.core.SdkConfigs;
import com.belbevo.sdk.util.Logger;
import com.belbevo.sdk.util.ResourceUtils;

/**
 * 预设配置的 WebView，通过 setClients 设置 WebViewClient 与 WebChromeClient
 */
public class CommonWebView extends WebView {
    /**
     * Cached from getContext() in initSettings; setClients and shouldEnableDebugging both read it.
     */
    private Context context;
    private CommonWebViewClient webViewClient;
    private CommonWebChromeClient chromeClient;

    public CommonWebView(Context context) {
        super(context);
        initSettings();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    public void setClients(CommonWebViewClient webViewClient, CommonWebChromeClient webChromeClient) {
        // The background colour is looked up by resource name through the SDK's ResourceUtils.
        setBackgroundColor(ResourceUtils.getColor(context, "belbevo_translucent"));
        this.webViewClient = webViewClient;
        this.chromeClient = webChromeClient;
        if (this.webViewClient != null) {
            setWebViewClient(this.webViewClient);
            // The same client object is exposed to page script, so its @JavascriptInterface method
            // JS2And can be called as a method of that global name.
            addJavascriptInterface(this.webViewClient, JsBridge.JS_INTERFACE_NAME);
        }
        if (this.chromeClient != null) {
            setWebChromeClient(this.chromeClient);
        }
    }

    private void initSettings() {
        context = getContext();
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setSaveFormData(true);
        getSettings().setSavePassword(false);
        // Pages are always loaded from the network rather than from the HTTP cache.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setPluginState(WebSettings.PluginState.ON);
        getSettings().setAllowFileAccess(false);
        getSettings().setAppCacheEnabled(false);
        // With wide viewport and overview mode on, the page is laid out at its declared viewport
        // width and first shown zoomed out to fit the screen.
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        // A secure page loads no plain-HTTP resource, so no injected script reaches the JS bridge
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setWebContentsDebuggingEnabled is static and covers every WebView in the process;
            // this code only ever turns it on, never off.
            if (shouldEnableDebugging()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    private boolean shouldEnableDebugging() {
        return Logger.isDebug() || SdkConfigs.load(context).isEnableWebviewDebug();
    }

    /**
     * Hosts call this from their own onActivityResult so the chrome client can answer a pending
     * file request; without a chrome client the result is dropped.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void destroy() {
        // WebView.destroy is meant to run after the view has left the view hierarchy, so the view
        // is detached from its parent first.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        setFocusable(true);
        removeAllViews();
        clearHistory();
        super.destroy();
    }

}
