/*
 * Routes each URL the payment web page tries to open. Package links go to the APK installer,
 * alipay-scheme links go to PayManager, and the result callback URL brings up the finished dialog.
 * Other http links fall through to the base web handling, and any other scheme is consumed by
 * returning true. It relies on onResultUrl and handler being set up by BaseWPFragment.
 */
package com.belbevo.sdk.np;

import android.webkit.WebView;

import com.belbevo.sdk.core.PayManager;
import com.belbevo.sdk.util.ApkInstaller;

/**
 * 支付宝的支付页面
 */

public class APFragment extends BaseWPFragment {
    public static final String PAGE_NAME = "APFragment";

    @Override
    public String getFragmentName() {
        return PAGE_NAME;
    }

    @Override
    protected boolean handleUrl(WebView view, String url) {
        if (url.endsWith(".apk")) {
            ApkInstaller.install(activity, url);
            return true;
        }

        // 打开alipay://
        if (url.startsWith("alipay")) {
            PayManager.getInstance().openUrl(activity, url);
            return true;
        }

        if (url.startsWith("http")) {
            // 支付结果回调地址
            if (url.startsWith(onResultUrl) || onResultUrl.contains(url)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPayFinishedDialog();
                    }
                });
                return true;
            }
            return super.handleUrl(view, url);
        }

        // Schemes that are neither http nor alipay are consumed here, so the WebView never tries
        // to load them.
        return true;
    }

    @Override
    protected String getTitle() {
        return getString("belbevo_title_alipay");
    }
}
