/*
 * Exercises BelbeVo.pay, both from the demo's pay button and as a direct call, against the
 * backend's stored orders and MiCommplatform's preset results. payCall hands the SDK a Result that
 * records which callback fired, and await polls until one has. orderStatePoll drives
 * ChannelUtil.checkOrderResult, whose worker really sleeps before each request. The test finds
 * that worker by its stack and interrupts it, and marks the order paid in the backend between the
 * two polls.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbevo.miaoyou.demo.MainActivity;
import com.belbevo.miaoyou.demo.R;
import com.belbevo.sdk.BelbeVo;
import com.belbevo.sdk.channel.ChannelUtil;
import com.belbevo.sdk.channel.OrderResult;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.open.PayConfig;
import com.belbevo.sdk.open.PayListener;
import com.belbevo.sdk.open.PayResult;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channel pay from the demo's pay button and the public call, against the backend and Xiaomi stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends AppTestBase {

    @Test
    public void refusals() {
        MainActivity main = StartDemo.startApp();
        // The demo's switch account logs out, so this holds whatever ran before in this JVM.
        main.findViewById(R.id.demo_switch_account_btn).performClick();
        pay(main, "");
        pay(main, "0");
        // An empty price and 0 are both refused by the demo with its amount toast, one toast each.
        assertEquals(2, count(toastsText(), "支付金额"));

        // Without a login, the listener hears a fail carrying the SDK's not-logged-in message.
        assertEquals("fail:尚未登录", payCall(main, config("6")).await());

        login(main);
        // A price the server refuses (0 fen): the pay-failed dialog with the server's message.
        Result zero = payCall(main, config("0.001"));
        clickDialog("bad amount", null);
        // A price of 0.001 comes to 0 fen; the backend's message and its code 40004 are wrapped
        // into the SDK's pay-failed text.
        assertEquals("fail:支付失败：bad amount(40004)", zero.await());

        PayConfig noServer = config("6");
        // An empty server id is reported as a parameter error, after a dialog that the test
        // confirms.
        noServer.setServerId("");
        Result r = payCall(main, noServer);
        clickDialogButton("确定");
        assertEquals("fail:参数错误", r.await());
    }

    @Test
    public void channelPay() throws Exception {
        MainActivity main = StartDemo.startApp();
        login(main);
        // Unpaid: the Xiaomi stand-in's default answer.
        unpaidOrder(main);
        JSONObject order = backend.getLastOrder();
        // amount is in fen: a price of 6 times 100 gives 600.
        assertEquals("600", order.getString("amount"));
        // cpInfo sits in the order as a JSON string, so it is parsed again; its customInfo begins
        // with the app id and a dash.
        JSONObject cp = new JSONObject(order.get("cpInfo").toString());
        assertEquals("1", cp.getString("serverId"));
        assertEquals("1", cp.getString("sign"));
        assertEquals("1001", cp.getString("goodsId"));
        assertTrue(cp.getString("customInfo").startsWith("YOUR_APP_ID_PORT-"));
        // Mi takes fen too.
        assertEquals(600, MiCommplatform.getLastBuyInfo().getAmount());

        // 0 makes MiCommplatform report the pay as done, so the listener gets onFinished, with a
        // PayResult that echoes the config's price, product id and custom info.
        MiCommplatform.setNextPayResult(0);
        PayConfig config = config("6");
        Result r = payCall(main, config);
        assertEquals("finished", r.await());
        assertEquals("6", r.result.getPrice());
        assertEquals("1001", r.result.getProductId());
        assertEquals(config.getCustomInfo(), r.result.getCustomInfo());

        MiCommplatform.setNextPayResult(-18004);
        assertEquals("cancel", payCall(main, config("6")).await());
    }

    @Test
    public void orderStatePoll() throws Exception {
        MainActivity main = StartDemo.startApp();
        login(main);
        String orderNo = unpaidOrder(main);

        // No re-poll: the backend's first answer (unpaid: waiting) is reported.
        final OrderResult[] got = new OrderResult[2];
        // The second argument is 0 here and 1 in the next step, which matches no re-poll and one
        // re-poll; with none, the first answer for the unpaid order, waiting, is the one reported.
        ChannelUtil.checkOrderResult(orderNo, 0, 0, polled(got, 0));
        // The request sleeps in doRequest before it queries, and the interrupt lets the query run
        // now instead of after the sleep.
        sleeper("doRequest").interrupt();
        waitUntil("order state", () -> got[0] != null);
        assertEquals(OrderResult.RESULT_CODE_WAITING, got[0].getResultCode());

        // One re-poll: the order is paid after the first query, so the re-poll reports it.
        ChannelUtil.checkOrderResult(orderNo, 1, 0, polled(got, 1));
        sleeper("doRequest").interrupt();
        Thread retry = sleeper("retryRequest");
        // The order is marked paid only once the retry thread is found sleeping, after the first
        // query has already seen it unpaid, so only the retry's query can report the success.
        backend.markPaid(orderNo);
        retry.interrupt();
        waitUntil("order state", () -> got[1] != null);
        assertEquals(OrderResult.RESULT_CODE_SUCCESS, got[1].getResultCode());
    }

    /**
     * Stores the callback's answer in slot i; an error becomes an OrderResult with code -1 and the
     * error's message, so a waitUntil on that slot still ends.
     */
    static Callback<OrderResult> polled(final OrderResult[] got, final int i) {
        return new Callback<OrderResult>() {
            @Override
            public void onSuccess(OrderResult data) {
                got[i] = data;
            }

            @Override
            public void onError(ExError error) {
                got[i] = new OrderResult(-1, error.getMsg());
            }
        };
    }

    /**
     * The worker that sleeps (a real sleep) right in this method of the order-state request; interrupting it cuts
     * the sleep short, as ThreadPoolManager swallows the interrupt.
     */
    static Thread sleeper(final String method) {
        final Thread[] found = new Thread[1];
        waitUntil("sleep in " + method, () -> {
            // Only threads whose top frame is a sleep are considered; each is walked from the top
            // of its stack down.
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                StackTraceElement[] st = e.getValue();
                if (st.length == 0 || !"sleep".equals(st[0].getMethodName())) {
                    continue;
                }
                for (StackTraceElement f : st) {
                    // The first frame from the SDK's api package decides the match: the thread
                    // counts only if that frame is in the method asked for, and break stops the
                    // walk there, so a deeper frame with the same name never counts.
                    if (f.getClassName().startsWith("com.belbevo.sdk.api.")) {
                        if (f.getMethodName().equals(method)) {
                            found[0] = e.getKey();
                        }
                        break;
                    }
                }
            }
            // While no thread matches, waitUntil keeps polling; if several match, the last one
            // seen wins.
            return found[0] != null;
        });
        return found[0];
    }

    /** The public pay call; its Result tells what the listener heard. */
    static Result payCall(MainActivity main, PayConfig config) {
        Result r = new Result();
        BelbeVo.getInstance().pay(main, config, r);
        return r;
    }

    static PayConfig config(String price) {
        PayConfig c = new PayConfig();
        c.setPrice(price);
        c.setProductName("元宝");
        c.setProductId("1001");
        c.setQuantity(60);
        // nanoTime makes each config's customInfo distinct, so a PayResult can be matched to the
        // config that produced it.
        c.setCustomInfo("test-" + System.nanoTime());
        c.setSign("1");
        c.setServerId("1");
        c.setRoleId("1");
        return c;
    }

    /** What a PayListener was told. */
    static class Result implements PayListener {
        /**
         * what and result are volatile because the callbacks may run on another thread while await
         * polls from the test thread.
         */
        volatile String what;
        volatile PayResult result;

        boolean done() {
            return what != null;
        }

        /** Waits for the answer and returns it. */
        String await() {
            waitUntil("pay result", this::done);
            return what;
        }

        @Override
        public void onFinished(PayResult result) {
            this.result = result;
            // result is written before what, so once done() sees what set, result is visible as
            // well.
            what = "finished";
        }

        @Override
        public void onCancel() {
            what = "cancel";
        }

        @Override
        public void onFail(String msg) {
            what = "fail:" + msg;
        }
    }
}
