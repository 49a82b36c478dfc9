/*
 * Drives ChannelUtil's static Tencent balance and pay-result calls and its Huawei pay-result call
 * against the test backend after the demo has logged in. Each asynchronous answer lands in an
 * Answer, whose done flag the test polls. A third case checks that show and hide calls made off
 * the main thread leave no LoadingDialog showing once the main looper has run the work they
 * queued.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.belbevo.miaoyou.demo.MainActivity;
import com.belbevo.sdk.channel.ChannelUtil;
import com.belbevo.sdk.channel.TxBalance;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.ui.view.LoadingDialog;
import com.belbevo.stub.backend.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** ChannelUtil's Tencent and Huawei calls against the backend stand-in, after the demo's login, and its loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest extends AppTestBase {

    @Test
    public void tencentBalanceAndPayResult() throws Exception {
        // The backend answers with this balance for the app, so the TxBalance handed to the
        // callback must carry the same string.
        backend.setAppSetting(APP, "txBalance", "88");
        MainActivity main = StartDemo.startApp();
        login(main);
        Answer<TxBalance> balance = new Answer<>();
        ChannelUtil.queryTxBalance(1, 2, 3, "txOpenId", "pf", "pfKey", "payToken", "openKey", null, balance);
        waitUntil("balance", balance::done);
        assertEquals("88", balance.data.getBalance());

        String orderNo = unpaidOrder(main);
        // Marking the order paid at the backend before the submit lets the Tencent result come
        // back with no error, unlike the unpaid Huawei order below.
        backend.markPaid(orderNo);
        Answer<Void> result = new Answer<>();
        ChannelUtil.submitTxPayResult(1, 2, 3, "txOpenId", "pf", "pfKey", "payToken", "openKey", orderNo, "6", 1,
                null, result);
        waitUntil("tx pay result", result::done);
        assertEquals(null, result.error);
    }

    @Test
    public void huaweiPayResultOfAnUnpaidOrder() throws Exception {
        MainActivity main = StartDemo.startApp();
        login(main);
        Answer<Void> result = new Answer<>();
        ChannelUtil.submitHuaweiPayResult(unpaidOrder(main), "6", "{\"orderId\":\"hw1\"}", "sig", null, result);
        // Every refusal is retried (5 tries, 3 s apart) before the answer comes.
        waitUntil("huawei pay result", result::done);
        // The backend's UNPAID code reaches the callback's ExError as it is.
        assertEquals(StubBackend.UNPAID, result.error.getCode());
    }

    @Test
    public void loadingFromAWorkerThread() throws Exception {
        MainActivity main = StartDemo.startApp();
        // hidden before its show has run, then shown twice and hidden: no loading dialog stays
        Thread worker = new Thread(() -> {
            ChannelUtil.showLoading(main, null);
            ChannelUtil.hideLoading();
            ChannelUtil.showLoading(main, null);
            ChannelUtil.showLoading(main, null);
        });
        worker.start();
        // join only ensures the worker has made its calls; the dialog work they post runs on the
        // main looper, so pump drains it before the last hide.
        worker.join();
        pump();
        ChannelUtil.hideLoading();
        pump();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof LoadingDialog && d.isShowing());
        }
    }

    /** What a callback was told. */
    private static class Answer<T> implements Callback<T> {
        /**
         * These fields are volatile because the callback may run on another thread than the one
         * polling done(). data and error are written before done, so a reader that sees done true
         * also sees them.
         */
        volatile boolean done;
        volatile T data;
        volatile ExError error;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(ExError error) {
            this.error = error;
            done = true;
        }

        boolean done() {
            return done;
        }
    }
}
