/*
 * Opens CommonWebActivity the way a user does, through the conversion wizard's agreement link. It
 * then drives the activity's WebViewClient and JS bridge directly, checking loads, external
 * intents, the clipboard and toasts. openAgreement fills web and webView, so each test calls it
 * first. The shadow WebView records loads but runs no page, so the client callbacks are invoked by
 * hand and the bridge is called from a separate thread, as a page would call it.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belbevo.miaoyou.demo.R;
import com.belbevo.sdk.activity.CommonWebActivity;
import com.belbevo.sdk.convert.ConvertActivity;
import com.belbevo.sdk.ui.webview.CommonWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

/**
 * Web pages: CommonWebActivity opened from the conversion wizard's user agreement link, the links its web client
 * handles itself, and the JS bridge functions a page calls.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends AppTestBase {
    private CommonWebActivity web;
    private WebView webView;

    @Test
    public void agreementPageAndItsLinks() throws Exception {
        openAgreement();
        // The stub's init data names files/protocol.html as the user-transfer agreement, which is
        // the page this link opens.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/files/protocol.html"));
        assertEquals("用户协议与隐私政策", text(web, "belbevo_title_bar_center_tv"));
        // the progress bar runs while the page loads and hides when it has finished
        final View bar = find(web, "belbevo_progress_bar");
        client().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        waitUntil("progress shown", () -> isShown(bar));
        client().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        // INVISIBLE, not GONE, is the state the client leaves the bar in once loading ends.
        waitUntil("progress hidden", () -> bar.getVisibility() == View.INVISIBLE);

        // a plain link loads in place
        String other = backend.getBaseUrl() + "files/help.html";
        // true: the client handles the link itself by loading it into the same WebView.
        assertTrue(client().shouldOverrideUrlLoading(webView, other));
        assertEquals(other, shadowOf(webView).getLastLoadedUrl());
        // tel: dials
        client().shouldOverrideUrlLoading(webView, "tel:4000000000");
        assertEquals(Uri.parse("tel:4000000000"), nextExternal(Intent.ACTION_DIAL).getData());
        // the copy link fills the clipboard
        client().shouldOverrideUrlLoading(webView, "http://sdk/copy/" + URLEncoder.encode("码 A1&2", "UTF-8"));
        waitForToast("复制成功");
        assertEquals("码 A1&2", clipboard());
        // one with no text, or with a stray percent sign, copies nothing and the page goes on
        assertTrue(client().shouldOverrideUrlLoading(webView, "http://sdk/copy/"));
        // A trailing '%' is a malformed escape; the call must still return true rather than throw.
        assertTrue(client().shouldOverrideUrlLoading(webView, "http://sdk/copy/50%"));
        // a secure page loads no plain-HTTP content, and no page gets the camera
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        final String[] answer = new String[1];
        // A camera request from the backend's own origin; answer records whether the chrome client
        // called grant or deny.
        shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(backend.getBaseUrl()); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answer[0] = "grant"; }
            public void deny() { answer[0] = "deny"; }
        });
        assertEquals("deny", answer[0]);
        // an .apk link: on a mobile network the user confirms, then the browser gets it
        String apk = backend.getBaseUrl() + "files/game.apk";
        client().shouldOverrideUrlLoading(webView, apk);
        clickDialog("当前使用移动网络", "确定");
        assertEquals(Uri.parse(apk), nextExternal(Intent.ACTION_VIEW).getData());

        // the title bar's close leaves the page at once (no exit confirm)
        find(web, "belbevo_title_bar_right_iv").performClick();
        pump();
        assertTrue(web.isFinishing());
    }

    @Test
    public void jsBridgeFunctions() throws Exception {
        openAgreement();
        assertEquals("1.2.0", js("getSdkVersionName", null));
        // Arguments go as JSON text; toast names the message shown after copying.
        js("clipText", "{\"label\":\"l\",\"text\":\"gift-123\",\"toast\":\"已复制礼包码\"}");
        waitForToast("已复制礼包码");
        assertEquals("gift-123", clipboard());
        js("toast", "{\"toast\":\"来自页面\",\"duration\":1}");
        waitForToast("来自页面");
        js("call", "{\"phone\":\"4000000001\"}");
        assertEquals(Uri.parse("tel:4000000001"), nextExternal(Intent.ACTION_DIAL).getData());

        // scheme opens the app that handles it
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://dl/business"));
        ResolveInfo wx = new ResolveInfo();
        wx.activityInfo = new ActivityInfo();
        wx.activityInfo.packageName = "com.tencent.mm";
        wx.activityInfo.name = "com.tencent.mm.Main";
        // Without this resolve entry the shadow package manager finds no activity for the scheme.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(open, wx);
        js("scheme", "{\"scheme\":\"weixin://dl/business\"}");
        assertEquals(open.getData(), nextExternal(Intent.ACTION_VIEW).getData());

        // download fetches the file from the backend and hands the .apk to the installer; a file from another
        // host (here the same server under another name) is neither fetched nor installed
        js("download", backend.getBaseUrl().replace("127.0.0.1", "localhost") + "files/other.apk");
        js("download", backend.getBaseUrl() + "files/gift.apk");
        // Removes the last external intent, which must be the install of gift.apk.
        Intent install = nextExternal(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("gift.apk"));
        // A second of waiting gives a late download of other.apk time to reach the installer
        // before the list must be empty.
        Thread.sleep(1000);
        pump();
        assertTrue(String.valueOf(external), external.isEmpty());
    }

    /** Login with user transfer on opens the wizard; its phone screen's agreement link opens the page. */
    private void openAgreement() throws Exception {
        // Set before startApp, so the init data already carries user transfer and the protocol
        // link.
        backend.setAppSetting(APP, "enableUserTransfer", 1);
        StartDemo.startApp().findViewById(R.id.demo_login_btn).performClick();
        ConvertActivity convert = nextActivity(ConvertActivity.class);
        // Each click passes one wizard step, named by the fragment that holds the button.
        click(convert, "ConvertNoticeFragment", "belbevo_submit_btn");
        click(convert, "ConvertChooseFragment", "belbevo_submit_btn");
        click(convert, "ConvertPhoneRegisterFragment", "belbevo_user_agreement_btn");
        web = nextActivity(CommonWebActivity.class);
        webView = find(web, "belbevo_web_view");
    }

    private CommonWebViewClient client() {
        // The client the activity installed on the WebView, read back through the shadow.
        return (CommonWebViewClient) shadowOf(webView).getWebViewClient();
    }

    /** Calls the bridge as the page does: on the WebView's own JS thread. */
    private String js(final String function, final String args) throws Exception {
        final CommonWebViewClient bridge = (CommonWebViewClient) shadowOf(webView)
                .getJavascriptInterface("SdkItemClickListener");
        final String[] result = new String[1];
        // join makes result[0], written on that thread, visible here; pump follows so work the
        // call posted can run before the caller checks it.
        Thread page = new Thread(() -> result[0] = bridge.JS2And(function, args));
        page.start();
        page.join();
        pump();
        return result[0];
    }

    private static Intent nextExternal(final String action) {
        waitUntil("intent " + action, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the newest intent is checked, so an older one with the same action cannot
                // satisfy a later wait.
                return !external.isEmpty() && action.equals(external.get(external.size() - 1).getAction());
            }
        });
        // Removing it consumes each intent once, so the empty check in jsBridgeFunctions sees only
        // unclaimed ones.
        return external.remove(external.size() - 1);
    }

    private static String clipboard() throws Exception {
        waitUntil("clipboard", () -> cm().hasPrimaryClip());
        String text = cm().getPrimaryClip().getItemAt(0).getText().toString();
        // Overwritten with empty text after reading, so a later call never returns this copy's
        // text.
        cm().setPrimaryClip(android.content.ClipData.newPlainText("", ""));
        return text;
    }

    private static ClipboardManager cm() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
