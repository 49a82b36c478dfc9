/*
 * Starts the demo app through openMain, waits for the 初始化成功 toast that follows a successful SDK
 * init, and hands back the main screen; ProtocolTest and WebTest start from it. The test itself
 * prints the toasts and requires the login button to be shown after init.
 */
package com.belbevo.test;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.belbevo.miaoyou.demo.MainActivity;
import com.belbevo.miaoyou.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start under Robolectric: the backend stand-in, the launcher (SplashActivity), the demo's welcome
 * screen with its default parameters, Enter, and MainActivity's SDK init. Prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDemo extends AppTestBase {

    /** Starts the app as its launcher does and returns the demo's main screen once init has succeeded. */
    public static MainActivity startApp() {
        MainActivity main = openMain();
        waitForToast("初始化成功");
        return main;
    }

    @Test
    public void start() {
        MainActivity main = startApp();
        View login = main.findViewById(R.id.demo_login_btn);
        System.out.println("Toasts shown:\n" + toastsText());
        System.out.println("Login button shown: " + isShown(login) + " (" + ((Button) login).getText() + ")");
        assertTrue(isShown(login));
    }
}
