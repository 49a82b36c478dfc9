/*
 * Runs one sequential login scenario from the demo's MainActivity through the SDK and
 * MiCommplatform to the backend. It checks the listener messages, the toasts, the demo's info view
 * and what the SDK stores. The order of steps matters: the refused login has to come before
 * StartDemo.startApp initialises the SDK, and each MiCommplatform result code has to be set before
 * the click it answers. Switch account comes last, so it can prove that the session, the token and
 * the user data it cleared were really stored. NoopLoginListener lets a step override only the
 * callback it checks.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.belbevo.miaoyou.demo.MainActivity;
import com.belbevo.miaoyou.demo.R;
import com.belbevo.sdk.BelbeVo;
import com.belbevo.sdk.bean.LoginToken;
import com.belbevo.sdk.convert.ChannelAccount;
import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.SdkFacade;
import com.belbevo.sdk.open.LoginListener;
import com.belbevo.sdk.open.UserInfo;
import com.belbevo.sdk.util.CryptoUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Login from the demo's button through the SDK and the Xiaomi stand-in to the backend stand-in, the channel's
 * cancel/fail codes, login before init, and switch account back to the login button.
 * One sequential flow: the SDK keeps its state in singletons.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void loginFlow() {
        // Before init: the SDK refuses with its "not initialised" message.
        final String[] failMsg = new String[1];
        // get() builds the activity without running its lifecycle, so the demo's own init never
        // runs and the login meets the SDK's not-initialised check.
        MainActivity early = Robolectric.buildActivity(MainActivity.class).get();
        BelbeVo.getInstance().login(early, new NoopLoginListener() {
            @Override
            public void onLoginFail(String msg) {
                failMsg[0] = msg;
            }
        });
        waitUntil("login refused", () -> failMsg[0] != null);
        assertEquals(early.getString(R.string.belbevo_not_init), failMsg[0]);

        final MainActivity main = StartDemo.startApp();
        final TextView login = main.findViewById(R.id.demo_login_btn);
        final TextView info = main.findViewById(R.id.demo_info);

        // The channel's cancel and failure codes reach the game's listener.
        MiCommplatform.setNextLoginResult(-12);
        login.performClick();
        waitForToast("Demo:取消登入");
        MiCommplatform.setNextLoginResult(-102);
        login.performClick();
        waitForToast("Demo:登入失败");
        assertFalse(isShown(info));

        // Login: the demo shows the user with the openId the backend derived from the install's Mi uid.
        login(main);
        waitUntil("info view", () -> isShown(info));
        Context app = RuntimeEnvironment.getApplication();
        // The install's Mi uid is read from the preferences MiCommplatform keeps, so the expected
        // openId can be rebuilt: md5 over the app id, a pipe and the uid, cut to its first 16
        // characters; for uid u the hashed text is YOUR_APP_ID_PORT|u.
        String uid = app.getSharedPreferences("mi_stand_in", Context.MODE_PRIVATE).getString("uid", null);
        String openId = CryptoUtils.md5("YOUR_APP_ID_PORT|" + uid).substring(0, 16);
        assertTrue(info.getText().toString(), info.getText().toString()
                .endsWith("OpenId: " + openId + "\nZoneId: 1\nBirthday: 1990-01-01"));
        assertFalse(isShown(login));
        // The OAID fetched at init shows, and went with the login as "aid".
        String oaid = BelbeVo.getInstance().getOAID();
        assertFalse(oaid.isEmpty());
        assertTrue(info.getText().toString().contains("OAID: " + oaid + "\n"));
        // getLastQuery gives the parameters of the last user/login request, which ties the OAID
        // shown by the demo to the one sent at login.
        assertEquals(oaid, backend.getLastQuery("user/login").get("aid"));
        // Stored: user data, token, last channel account.
        String token = ConfigManager.getInstance().getUserData(app).getToken();
        assertEquals(openId, ConfigManager.getInstance().getUserData(app).getOpenId());
        // The token is kept both in the user data and under the channel uid, and the last channel
        // account records that uid; switch account later clears the first two.
        assertEquals(token, LoginToken.getTokenByChannelUid(uid));
        ChannelAccount last = AppHelper.getLastUserInfo();
        assertEquals(uid, last.getChannelUid());

        // A later request carries the token: the backend accepts the order, so the Mi pay (cancelled here) opens.
        MiCommplatform.setNextPayResult(-18004);
        pay(main, "6");
        waitForToast("Demo:取消支付！");

        // Switch account: session, token and user data cleared, the demo is back at its login button.
        main.findViewById(R.id.demo_switch_account_btn).performClick();
        waitForToast("Demo:用户退出登录");
        waitUntil("login button", () -> isShown(login));
        assertFalse(isShown(info));
        assertFalse(SdkFacade.getInstance().isLoggedIn());
        // After logout the per-uid lookup gives an empty string, while the user data's token is
        // null, so each is asserted in its own form.
        assertEquals("", LoginToken.getTokenByChannelUid(uid));
        assertEquals(null, ConfigManager.getInstance().getUserData(app).getToken());
    }

    /** A listener that ignores everything; cases override what they check. */
    private static class NoopLoginListener implements LoginListener {
        @Override
        public void onLoginSuccess(UserInfo userInfo) {
        }

        @Override
        public void onLoginCancel() {
        }

        @Override
        public void onLoginFail(String msg) {
        }

        @Override
        public void onNoticeGameToSwitchAccount() {
        }

        @Override
        public void onSwitchAccountSuccess(UserInfo userInfo) {
        }
    }
}
