package com.belbevo.test;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.belbevo.miaoyou.demo.MainActivity;
import com.belbevo.miaoyou.demo.R;
import com.belbevo.sdk.channel.ChannelUtil;
import com.belbevo.sdk.channel.TxBalance;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.stub.backend.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ChannelUtil's Tencent and Huawei calls against the backend stand-in, after the demo's login. */
@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest extends AppTestBase {

    @Test
    public void tencentBalanceAndPayResult() throws Exception {
        backend.setAppSetting("YOUR_APP_ID_PORT", "txBalance", "88");
        MainActivity main = StartDemo.startApp();
        DemoButtonsTest.login(main);
        Answer<TxBalance> balance = new Answer<>();
        ChannelUtil.queryTxBalance(1, 2, 3, "txOpenId", "pf", "pfKey", "payToken", "openKey", null, balance);
        waitUntil("balance", balance::done);
        assertEquals("88", balance.data.getBalance());

        String orderNo = order(main);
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
        DemoButtonsTest.login(main);
        Answer<Void> result = new Answer<>();
        ChannelUtil.submitHuaweiPayResult(order(main), "6", "{\"orderId\":\"hw1\"}", "sig", null, result);
        // Every refusal is retried (5 tries, 3 s apart) before the answer comes.
        waitUntil("huawei pay result", result::done);
        assertEquals(StubBackend.UNPAID, result.error.getCode());
    }

    /** An order the backend made for the demo's pay button (the Xiaomi stand-in leaves it unpaid). */
    private static String order(MainActivity main) throws Exception {
        ((EditText) main.findViewById(R.id.demo_price_et)).setText("6");
        main.findViewById(R.id.demo_pay_btn).performClick();
        waitForToast("Demo:支付失败！");
        return backend.getLastOrder().getString("orderNo");
    }

    /** What a callback was told. */
    private static class Answer<T> implements Callback<T> {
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
