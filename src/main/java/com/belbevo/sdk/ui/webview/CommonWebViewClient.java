/*
 * Drives a page-load progress indicator with two animations and carries page script calls into
 * JsBridge. With fake progress enabled, onPageStarted hands the listener the fake animation and
 * onPageFinished hands it the real one. This class listens to both animations: any animation start
 * reports onProgressStart, but only the real animation's end reports onProgressEnd. JS2And is the
 * method page script reaches through the interface that CommonWebView registers; it passes along
 * the activity and the fromWhere value set at construction.
 */
package com.belbevo.sdk.ui.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbevo.sdk.util.AnimationHelper;
import com.belbevo.sdk.util.Logger;

/**
 * WebViewClient
 *1. 如果有SSL error，则记录日志并取消加载
 *2. 将fromWhere参数传给JS调用
 *
 */
public class CommonWebViewClient extends WebViewClient implements Animation.AnimationListener {
    private static final String TAG = Logger.makeLogTag("CommonWebViewClient");

    private Animation fakeProgressAnimation;
    private Animation realProgressAnimation;
    private JsBridge jsBridge;
    private ProgressListener progressListener;
    /**
     * An origin tag from the caller, passed unchanged into every JsBridge call.
     */
    private int fromWhere;
    /**
     * When false, the animations are never loaded and stay null. Every progress callback checks
     * this flag first, so a null animation never reaches the listener.
     */
    private boolean enableFakeProgress;

    private Activity activity;

    public CommonWebViewClient(Activity activity, JsBridge jsBridge, ProgressListener progressListener, int from) {
        // This constructor turns fake progress on.
        this(activity, jsBridge, progressListener, from, true);
    }

    public CommonWebViewClient(Activity activity, JsBridge jsBridge, ProgressListener progressListener, int from
            , boolean enableFakeProgress) {
        this.activity = activity;
        this.jsBridge = jsBridge;
        this.progressListener = progressListener;
        this.fromWhere = from;
        this.enableFakeProgress = enableFakeProgress;
        initAnimationsIfEnabled();
    }

    private void initAnimationsIfEnabled() {
        if (enableFakeProgress) {
            loadAnimations();
        }
    }

    private void loadAnimations() {
        fakeProgressAnimation = AnimationHelper.loadAnimation(activity, "belbevo_anim_fake_progress");
        // Both animations report to this object, so onAnimationEnd must tell them apart by
        // identity.
        fakeProgressAnimation.setAnimationListener(this);
        realProgressAnimation = AnimationHelper.loadAnimation(activity, "belbevo_anim_real_progress");
        realProgressAnimation.setAnimationListener(this);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (enableFakeProgress && progressListener != null) progressListener.updateProgress(fakeProgressAnimation);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (enableFakeProgress && progressListener != null) progressListener.updateProgress(realProgressAnimation);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger.w(TAG, "onReceivedSslError: error: %s", error);

        handler.cancel();
    }

    @Override
    @Deprecated
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        Logger.w(TAG, "onReceivedError: errorCode=%d, description=%s, failingUrl=%s", errorCode, description, failingUrl);
    }

    @JavascriptInterface
    public String JS2And(String functionName, String args) {
        String result = null;
        if (jsBridge != null) {
            result = jsBridge.callFunction(activity, functionName, args, fromWhere);
        }
        return result;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (enableFakeProgress && progressListener != null) {
            progressListener.onProgressStart();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (enableFakeProgress && progressListener != null) {
            // The end of the fake animation does not stop progress; only the real animation,
            // started from onPageFinished, closes it.
            if (animation == realProgressAnimation) {
                progressListener.onProgressEnd();
            }
        }
    }
}
