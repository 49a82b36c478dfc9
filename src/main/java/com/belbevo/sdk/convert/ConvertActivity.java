/*
 * Hosts the account-conversion screens in one container and builds each one from its tag, starting
 * on the notice screen. The screens move between each other by tag, and createFragment turns each
 * known tag into a fresh instance.
 */
package com.belbevo.sdk.convert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belbevo.sdk.activity.BaseFragmentActivity;
import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.fragment.BaseFragment;

public class ConvertActivity extends BaseFragmentActivity {

    /**
     * Builds an explicit intent for this activity and hands it to AppHelper.startActivity, so
     * callers only need a Context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ConvertActivity.class);
        AppHelper.startActivity(context, intent);
    }

    @Override
    protected String getLayoutResName() {
        return "belbevo_activity_convert";
    }

    /**
     * Reads nothing; the bind screen gets its data through its own fragment arguments instead.
     */
    @Override
    protected void readArguments(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected String getDefaultFragmentTag() {
        return ConvertNoticeFragment.FRAGMENT_TAG;
    }

    @Override
    protected String getContainerResName() {
        return "belbevo_container";
    }

    @Override
    protected BaseFragment createFragment(String tag) {
        // Any unknown tag falls back to the notice screen.
        switch (tag) {
            case ConvertChooseFragment.FRAGMENT_TAG:
                // Each call returns a new instance; nothing is cached here.
                return new ConvertChooseFragment();
            case ConvertPhoneRegisterFragment.FRAGMENT_TAG:
                return new ConvertPhoneRegisterFragment();
            case ConvertAccountRegisterFragment.FRAGMENT_TAG:
                return new ConvertAccountRegisterFragment();
            case ConvertSetPswFragment.FRAGMENT_TAG:
                return new ConvertSetPswFragment();
            case ConvertBindPhoneFragment.FRAGMENT_TAG:
                return new ConvertBindPhoneFragment();
            case ConvertNoticeFragment.FRAGMENT_TAG:
            default:
                return new ConvertNoticeFragment();
        }
    }


}
