/*
 * Covers the own-pay path. After login, the demo's pay of 6 opens NPActivity, which lists the pay
 * types the backend sends; submitting the chosen type opens WPActivity on the backend's pay page.
 * enableOwnPay sets the backend settings once before both tests. openPayCenter is the common
 * start: login, pay, product confirmation, then a wait for the type list.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevo.miaoyou.demo.MainActivity;
import com.belbevo.sdk.bean.PayType;
import com.belbevo.sdk.np.NPActivity;
import com.belbevo.sdk.np.WPActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Own pay (the app's settings turn enableOwnPay on): the pay-type screen, then the pay web page. */
@RunWith(RobolectricTestRunner.class)
public class OwnPayTest extends AppTestBase {

    @BeforeClass
    public static void enableOwnPay() {
        backend.setAppSetting(APP, "enableOwnPay", 1);
        // Two types, in this order: WeChat at index 0 and Web pay at index 1, which the first test
        // picks.
        backend.setAppSetting(APP, "payTypes", "[{\"typeId\": 5, \"payChannelId\": 34, \"typeName\": \"WeChat\"},"
                + " {\"typeId\": 1, \"payChannelId\": 1, \"typeName\": \"Web pay\"}]");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void chosenTypePaysOnWebPage() throws Exception {
        NPActivity center = openPayCenter();
        // the price is drawn at 48 dp, scaled to the screen once
        Spanned price = (Spanned) ((TextView) find(center, "belbevo_need_pay_tv")).getText();
        AbsoluteSizeSpan size = price.getSpans(0, price.length(), AbsoluteSizeSpan.class)[0];
        // At xhdpi one dp is two pixels. A span stored in dip reads 48 and is doubled here, while
        // one stored in pixels must already read 96; a pixel value of 192 would mean the scale was
        // applied twice.
        assertEquals(96, size.getDip() ? size.getSize() * 2 : size.getSize());
        ListView list = find(center, "belbevo_list_view");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Web pay", ((PayType) list.getAdapter().getItem(1)).getTypeName());
        // Selecting position 1 picks Web pay, whose typeId 1 shows up below as the order's
        // payType.
        list.performItemClick(list.getChildAt(1), 1, 1);
        find(center, "belbevo_submit_btn").performClick();

        WPActivity page = nextActivity(WPActivity.class);
        assertEquals("1", backend.getLastOrder().getString("payType"));
        String orderNo = backend.getLastOrder().getString("orderNo");
        WebView web = find(page, "belbevo_web_view");
        waitUntil("page load", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The price of 6 is sent in fen, so amount is 600, and orderNo ties the page to the order
        // the backend has just stored.
        assertEquals(backend.getBaseUrl() + "files/pay.html?orderNo=" + orderNo + "&amount=600",
                shadowOf(web).getLastLoadedUrl());
        // The pay page ends on the order's result URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, backend.getBaseUrl() + "files/result.html");
        clickDialogButton("确定");
        waitForToast("Demo:支付完成！");
    }

    @Test
    public void leavingPayCenterCancels() {
        NPActivity center = openPayCenter();
        // Closing the pay center asks for confirmation; confirming it reports a cancel to the
        // game.
        find(center, "belbevo_title_bar_right_iv").performClick();
        clickDialogButton("确定退出");
        waitForToast("Demo:取消支付！");
    }

    /** Logs in, pays 6 from the demo and confirms the product info (test environment). */
    static NPActivity openPayCenter() {
        MainActivity main = StartDemo.startApp();
        login(main);
        pay(main, "6");
        clickDialogButton("确定");
        NPActivity center = nextActivity(NPActivity.class);
        // Returns only once the list has an adapter, so callers can read the pay types straight
        // away.
        waitUntil("pay types", () -> ((ListView) find(center, "belbevo_list_view")).getAdapter() != null);
        return center;
    }
}
