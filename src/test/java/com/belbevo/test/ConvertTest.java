/*
 * Walks the account conversion wizard screen by screen. Each screen is found as a fragment by its
 * tag in the ConvertActivity, and its views are typed into or clicked by id name, while the
 * backend supplies settings and captchas. phonePath first runs the account path and then the phone
 * path, and checks that the encrypted accounts file keeps both accounts. accountPath installs the
 * new package first, so the wizard launches it instead of opening the update screen. main and
 * convert are shared state: openWizard fills them, and every screen helper acts on the current
 * convert.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbevo.miaoyou.demo.MainActivity;
import com.belbevo.miaoyou.demo.R;
import com.belbevo.sdk.activity.CommonWebActivity;
import com.belbevo.sdk.activity.UpdateActivity;
import com.belbevo.sdk.bean.ConvertData;
import com.belbevo.sdk.convert.AccountDatabase;
import com.belbevo.sdk.convert.ConvertActivity;
import com.belbevo.sdk.core.SdkFacade;
import com.belbevo.sdk.util.CipherUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The account conversion wizard, reached from the demo's login with user transfer on: the phone path, the
 * account path, and the inputs its screens refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertTest extends AppTestBase {
    /**
     * The package name of the new platform's game. The update screen downloads an APK named after
     * it, and installNewPackage makes it installed and launchable.
     */
    private static final String PACKAGE = "com.belbevo.miaoyou.converted";
    /**
     * Set by each openWizard call. Every screen helper looks up fragments in this activity, so
     * openWizard must run before them.
     */
    private ConvertActivity convert;
    /**
     * Kept across openWizard calls within one test, so phonePath's second pass logs in again from
     * the same demo activity.
     */
    private MainActivity main;

    /** Each test starts a new app: logged out, as a new process is (the SDK singleton outlives the test's app). */
    @Before
    public void loggedOut() {
        // phonePath also calls this directly between its two passes, so that its second login
        // reaches the wizard again.
        ReflectionHelpers.setField(SdkFacade.getInstance(), "loggedIn", false);
    }

    @Test
    public void phonePath() throws Exception {
        // First an account by the account path, binding skipped: the wizard ends in the forced update screen,
        // which downloads the new platform's package that init offered as its upgrade.
        openWizard();
        click("ConvertChooseFragment", "belbevo_other_btn");
        type("ConvertAccountRegisterFragment", "belbevo_account_et", "gamer007");
        type("ConvertAccountRegisterFragment", "belbevo_psw_et", "abc12345");
        click("ConvertAccountRegisterFragment", "belbevo_submit_btn");
        click("ConvertBindPhoneFragment", "belbevo_skip_btn");
        // In this pass the new package is not installed, so after success the wizard goes on to
        // the update screen instead of launching the package.
        clickDialog("账号转换成功，进入下载平台包流程", "确定");
        UpdateActivity update = nextActivity(UpdateActivity.class);
        assertEquals("您的游戏需要更新成新平台游戏包才能进行正常游戏", text(update, "belbevo_content_tv"));
        // the screens drop a tap within 500 ms of the wizard's last one
        Thread.sleep(510);
        tap(update, "belbevo_right_btn");
        confirmMobileDownload();
        waitForInstall();
        // The APK is expected under the app's external files directory, in belbevo/download, named
        // after PACKAGE.
        assertTrue(new File(update.getExternalFilesDir(null), "belbevo/download/" + PACKAGE + ".apk").isFile());

        // Then a phone account, from the demo's login again.
        loggedOut();
        openWizard();
        click("ConvertChooseFragment", "belbevo_submit_btn");
        // the screen's own buttons must be visible to be tapped
        assertTrue(isShown(view("ConvertPhoneRegisterFragment", "belbevo_get_code_btn")));
        assertTrue(isShown(view("ConvertPhoneRegisterFragment", "belbevo_submit_btn")));
        submitWithCaptcha("ConvertPhoneRegisterFragment", "13800000001");

        waitForScreen("ConvertSetPswFragment");
        assertTrue(isShown(view("ConvertSetPswFragment", "belbevo_submit_btn")));
        // The account name is read from the screen rather than typed, and it is looked for in the
        // saved file at the end.
        String account = ((EditText) view("ConvertSetPswFragment", "belbevo_account_et")).getText().toString();
        type("ConvertSetPswFragment", "belbevo_psw_et", "abc12345");
        click("ConvertSetPswFragment", "belbevo_submit_btn");
        clickDialog("用户名和密码设置成功", "确定");

        // the new package is not installed: the update download takes over
        nextActivity(UpdateActivity.class);
        // Moving on to the update screen finishes the wizard activity.
        assertTrue(convert.isFinishing());
        // the accounts file keeps both
        String saved = savedAccounts(data("ConvertSetPswFragment").getEncKey());
        // The key comes from the set-password screen's ConvertData argument. The decrypted text is
        // the failure message, and gamer007 comes from the first pass, so the file must keep that
        // entry through the second wizard run.
        assertTrue(saved, saved.contains("\"username\":\"" + account + "\"") && saved.contains("abc12345")
                && saved.contains("\"username\":\"gamer007\""));
    }

    @Test
    public void accountPath() throws Exception {
        // Installing the package before the wizard starts makes its end take the installed branch:
        // a launch intent for PACKAGE instead of the update screen.
        installNewPackage();
        openWizard();
        click("ConvertChooseFragment", "belbevo_other_btn");
        type("ConvertAccountRegisterFragment", "belbevo_account_et", "player01");
        type("ConvertAccountRegisterFragment", "belbevo_psw_et", "abc12345");
        click("ConvertAccountRegisterFragment", "belbevo_submit_btn");

        waitForScreen("ConvertBindPhoneFragment");
        // The account is already saved once the register screen succeeds, before any phone is
        // bound.
        String saved = savedAccounts(data("ConvertBindPhoneFragment").getEncKey());
        assertTrue(saved, saved.contains("\"username\":\"player01\"") && saved.contains("abc12345"));
        submitWithCaptcha("ConvertBindPhoneFragment", "13800000002");
        clickDialog("账号绑定成功", null);

        // the new package is installed: it is launched (taken before pump(), which would start it here)
        // and the game offers to exit
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PACKAGE, launch.getComponent().getPackageName());
        waitForDialog("确定要退出游戏吗");
    }

    @Test
    public void refusedInputs() throws Exception {
        openWizard();
        click("ConvertChooseFragment", "belbevo_submit_btn");
        click("ConvertPhoneRegisterFragment", "belbevo_get_code_btn");
        // The phone checks run in order: an empty field first, then a 7-digit number refused as
        // malformed.
        clickDialog("手机号不能为空", null);
        type("ConvertPhoneRegisterFragment", "belbevo_phone_et", "1380000");
        click("ConvertPhoneRegisterFragment", "belbevo_get_code_btn");
        clickDialog("手机号格式不正确", null);

        click("ConvertPhoneRegisterFragment", "belbevo_back_btn");
        click("ConvertChooseFragment", "belbevo_other_btn");
        type("ConvertAccountRegisterFragment", "belbevo_account_et", "player02");
        // The password rules are tried in order. Three characters fail the 6 to 20 length rule,
        // "abc#1234" has a valid length but a special character, and "abc12345" passes both but is
        // stopped by the unticked agreement box.
        type("ConvertAccountRegisterFragment", "belbevo_psw_et", "abc");
        click("ConvertAccountRegisterFragment", "belbevo_submit_btn");
        clickDialog("密码长度为6~20位", null);
        type("ConvertAccountRegisterFragment", "belbevo_psw_et", "abc#1234");
        click("ConvertAccountRegisterFragment", "belbevo_submit_btn");
        clickDialog("不能含有特殊字符", null);
        type("ConvertAccountRegisterFragment", "belbevo_psw_et", "abc12345");
        // This click unticks the agreement box, so the next submit is refused until it is clicked
        // again below.
        click("ConvertAccountRegisterFragment", "belbevo_user_agreement_cb");
        click("ConvertAccountRegisterFragment", "belbevo_submit_btn");
        clickDialog("同意用户协议才能注册噢", null);
        // The agreement link opens a CommonWebActivity whose extras name protocol.html.
        click("ConvertAccountRegisterFragment", "belbevo_user_agreement_btn");
        CommonWebActivity web = nextActivity(CommonWebActivity.class);
        assertTrue(String.valueOf(web.getIntent().getExtras()).contains("protocol.html"));

        // a captcha the backend refuses: the SDK's error with the service contact
        click("ConvertAccountRegisterFragment", "belbevo_user_agreement_cb");
        click("ConvertAccountRegisterFragment", "belbevo_submit_btn");
        waitForScreen("ConvertBindPhoneFragment");
        type("ConvertBindPhoneFragment", "belbevo_phone_et", "13800000003");
        // No code was asked for this phone, and the backend refuses this one, so the dialog shows
        // the SDK's error text with the contact line.
        type("ConvertBindPhoneFragment", "belbevo_code_et", "000000");
        click("ConvertBindPhoneFragment", "belbevo_submit_btn");
        clickDialog("如有疑问请联系客服：400-000-0000", null);
    }

    @Test
    public void leftScreensCodeCountdownStaysOffTheNext() throws Exception {
        // a code asked for on the phone screen, which is left for the account path while its countdown runs
        openWizard();
        click("ConvertChooseFragment", "belbevo_submit_btn");
        type("ConvertPhoneRegisterFragment", "belbevo_phone_et", "13800000004");
        click("ConvertPhoneRegisterFragment", "belbevo_get_code_btn");
        waitForToast("验证码已发送到手机号");
        click("ConvertPhoneRegisterFragment", "belbevo_back_btn");
        click("ConvertChooseFragment", "belbevo_other_btn");
        type("ConvertAccountRegisterFragment", "belbevo_account_et", "player03");
        type("ConvertAccountRegisterFragment", "belbevo_psw_et", "abc12345");
        click("ConvertAccountRegisterFragment", "belbevo_submit_btn");
        waitForScreen("ConvertBindPhoneFragment");
        type("ConvertBindPhoneFragment", "belbevo_phone_et", "13800000005");
        click("ConvertBindPhoneFragment", "belbevo_get_code_btn");
        // The toasts are counted because the first send's toast is still in the list; a count of 2
        // means the bind screen's own send has arrived.
        waitUntil("second code", () -> count(toastsText(), "验证码已发送到手机号") == 2);
        // Draining the looper here lets any due callback from the earlier countdown change the
        // button before it is read.
        pump();
        // the bind screen's own countdown holds its button; the old one's end does not free it
        assertNotEquals("重新发送", ((TextView) view("ConvertBindPhoneFragment", "belbevo_get_code_btn")).getText().toString());
    }

    /** Turns user transfer on, starts the app (once a test), logs in and continues past the wizard's notice. */
    private void openWizard() throws Exception {
        // The setting must be on before the login click, because that login is what leads into the
        // wizard.
        backend.setAppSetting(APP, "enableUserTransfer", 1);
        main = main == null ? StartDemo.startApp() : main;
        main.findViewById(R.id.demo_login_btn).performClick();
        convert = nextActivity(ConvertActivity.class);
        assertEquals("您的帐号需要转换才能继续登入游戏",
                ((TextView) view("ConvertNoticeFragment", "belbevo_notice_tv")).getText().toString());
        click("ConvertNoticeFragment", "belbevo_submit_btn");
        // The notice screen's submit leads to the choose screen, where every path starts.
        waitForScreen("ConvertChooseFragment");
    }

    /** Types the phone, asks for the code, types the one the backend sent and submits the screen. */
    private void submitWithCaptcha(String screen, String phone) throws Exception {
        type(screen, "belbevo_phone_et", phone);
        // The code is read from the backend only after the sent toast, so by then the backend has
        // stored it for this phone.
        click(screen, "belbevo_get_code_btn");
        waitForToast("验证码已发送到手机号");
        type(screen, "belbevo_code_et", backend.getCaptcha(phone));
        click(screen, "belbevo_submit_btn");
    }

    private void installNewPackage() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        // installPackage makes the package known. The ResolveInfo is also needed so that a
        // launcher intent for PACKAGE resolves to PACKAGE.Main.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = PACKAGE;
        launcher.activityInfo.name = PACKAGE + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE), launcher);
    }

    /** The accounts file the wizard wrote, decrypted with the key the backend gave. */
    private static String savedAccounts(String key) throws Exception {
        // AccountDatabase names its files once per JVM, under the first test's external storage
        File file = ReflectionHelpers.getStaticField(AccountDatabase.class, "accountFile");
        File backup = ReflectionHelpers.getStaticField(AccountDatabase.class, "backupFile");
        // the demo's default parameters run the SDK in debug mode, which has its own file names
        assertTrue(file.getPath(), file.getPath().endsWith("/miaoyou/miaoyouDebug.sys") && backup.isFile());
        // The file holds a single encrypted line; trim drops surrounding whitespace before the
        // decrypt.
        String line = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        return CipherUtil.decrypt(line, key);
    }

    /**
     * Each screen fragment is created with a Serializable ConvertData argument under the key
     * "ConvertData"; this reads it back from the fragment tagged with the screen's name.
     */
    private ConvertData data(String screen) {
        return (ConvertData) convert.getFragmentManager().findFragmentByTag(screen).getArguments()
                .getSerializable("ConvertData");
    }

    /**
     * These helpers bind the base class's screen helpers to the current convert activity, so they
     * only work after openWizard has set it.
     */
    private View view(String screen, String id) {
        return screenView(convert, screen, id);
    }

    private void waitForScreen(String screen) {
        waitForScreen(convert, screen);
    }

    /**
     * Sets the text directly, with no key events; the screen reads the field when it handles a
     * click.
     */
    private void type(String screen, String id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    private void click(String screen, String id) throws Exception {
        click(convert, screen, id);
    }
}
