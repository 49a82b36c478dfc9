/*
 * Base for web payment pages. It takes the title, address, body, HTTP method, result URL, order
 * and PayConfig from fragment arguments, or from saved state after recreation, and loads the page
 * with GET or POST. Back navigation and the end of payment become dialogs that report cancel or
 * success to PayManager. Subclasses such as APFragment compare intercepted URLs against
 * onResultUrl and call showPayFinishedDialog. The key strings match those WPActivity puts into the
 * arguments bundle.
 */
package com.belbevo.sdk.np;

import android.content.DialogInterface;
import android.os.Bundle;

import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.PayManager;
import com.belbevo.sdk.fragment.BaseCommonWebWithTitleBarFragment;
import com.belbevo.sdk.open.PayConfig;

import java.io.UnsupportedEncodingException;

/**
 * WP系列界面
 */

public abstract class BaseWPFragment extends BaseCommonWebWithTitleBarFragment {
    // 支付界面带来的参数
    protected String title;
    protected String url;
    protected String param;
    protected String onResultUrl;
    protected String order;
    protected String method;
    protected PayConfig payConfig;

    @Override
    public abstract String getFragmentName();

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Saved state wins so values survive recreation. The same key names are written back in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            url = savedInstanceState.getString("url");
            param = savedInstanceState.getString("param");
            onResultUrl = savedInstanceState.getString("onResult");
            order = savedInstanceState.getString("order");
            method = savedInstanceState.getString("method");
            payConfig = (PayConfig) savedInstanceState.getSerializable("config");
        } else {
            title = getArguments().getString("title");
            url = getArguments().getString("url");
            param = getArguments().getString("param");
            onResultUrl = getArguments().getString("onResult");
            order = getArguments().getString("order");
            method = getArguments().getString("method");
            payConfig = (PayConfig) getArguments().getSerializable("config");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("title", title);
        outState.putString("url", url);
        outState.putString("param", param);
        outState.putString("onResult", onResultUrl);
        outState.putString("order", order);
        outState.putString("method", method);
        outState.putSerializable("config", payConfig);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        return title;
    }

    // 开始加载内容
    @Override
    protected void loadContent() {
        // Any method other than "get", in any letter case, is sent as POST. For GET, param is
        // appended after a question mark, so url u with param a=1 loads u?a=1. For POST, param is
        // sent as the UTF-8 bytes of the request body.
        if (method.toLowerCase().equals("get")) {
            // get请求
            webView.loadUrl(url + "?" + param);
        } else {
            // post请求
            try {
                webView.postUrl(url, param.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch does not run
                // in practice; if it did, nothing would be loaded.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void goBackWebView() {
        // Back steps through the WebView history first. Only on the first page does it ask whether
        // to leave the payment.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            exit();
        }
    }

    @Override
    protected void exit() {
        showFullDialog(getString("belbevo_exit_pay"),
                getString("belbevo_exit_pay_msg"),
                getString("belbevo_exit_pay_negative"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving cancels the payment through PayManager before finishing. The
                        // other button closes the dialog and keeps the page open.
                        PayManager.getInstance().cancelPay();
                        dialog.dismiss();
                        finishActivity();
                    }
                },
                getString("belbevo_exit_pay_positive"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 告诉用户客服电话
     */
    protected void showPayFinishedDialog() {
        // The message includes the customer service phone from init data. Dismissing it reports
        // success for payConfig and closes the activity, so success is reported only after the
        // user acknowledges.
        showDialog(getStringFormatted(
                "belbevo_pay_finished",
                ConfigManager.getInstance().getInitData(activity).getCustomServicePhone()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PayManager.getInstance().succeedPay(payConfig);
                        finishActivity();
                    }
                });
    }
}
