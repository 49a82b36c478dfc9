/*
 * Helpers for account creation: whether conversion is enabled, read from the current init data,
 * and a random account whose name and password both start with "my". The name combines random
 * letters with four digits taken from the clock, and the password uses eight SecureRandom digits.
 * The fixed code constants are not used in this code.
 */
package com.belbevo.sdk.core;

import com.belbevo.sdk.bean.AccountInfo;
import com.belbevo.sdk.util.StringUtils;

import java.security.SecureRandom;

public class UserManager {

    public final static int CODE_ONE_B = 1;

    public final static int CODE_ZERO = 0;

    public final static int CODE_ONE = 1;

    public final static int CODE_TWO = 2;

    public final static int CODE_FIVE = 5;

    public static boolean isConvertEnabled() {
        return ConfigManager.getInstance().getInitData().isEnableConvert();
    }

    /**
     * The name is "my", two random characters, four digits and two more random characters, 10
     * characters in all. Example: a 13-digit millisecond string ending in 5678 yields "5678" from
     * substring(9). The password is "my" plus eight digits, also 10 characters.
     */
    public static AccountInfo createRandomAccount() {
        long currentTime = System.currentTimeMillis();
        String time = String.valueOf(currentTime);

        String numAccount;
        if (time.length() < 13) {
            numAccount = StringUtils.randomDigits(4);
        } else {
            numAccount = time.substring(9); // 取后4位
        }

        String numPsw = randomPasswordDigits(8);

        String name = "my" + StringUtils.randomChar() + StringUtils.randomChar() + numAccount + StringUtils.randomChar() + StringUtils.randomChar();
        String psw = "my" + numPsw;

        return new AccountInfo(name, psw, "", 1);
    }

    private static String randomPasswordDigits(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
