/*
 * Offers two ways to convert: the main button leads to phone registration, the other button to
 * username registration, and back returns to the notice screen. Every move goes through
 * showFragmentByTag, using a tag that ConvertActivity.createFragment maps to a screen.
 */
package com.belbevo.sdk.convert;

import android.os.Bundle;
import android.view.View;

import com.belbevo.sdk.util.ClickGuard;

public class ConvertChooseFragment extends CountdownFragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = "ConvertChooseFragment";

    /**
     * Package-private factory used by ConvertNoticeFragment once the storage permission request
     * succeeds.
     */
    static ConvertChooseFragment newInstance() {
        return new ConvertChooseFragment();
    }

    @Override
    public String getFragmentName() {
        return FRAGMENT_TAG;
    }

    @Override
    protected String getLayoutResName() {
        return "belbevo_fragment_convert_choose";
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews(View mainView, Bundle savedInstanceState) {

        backBtn = findViewIn(mainView, "belbevo_back_btn");
        backBtn.setOnClickListener(this);
        submitBtn = findViewIn(mainView, "belbevo_submit_btn");
        submitBtn.setOnClickListener(this);
        otherBtn = findViewIn(mainView, "belbevo_other_btn");
        otherBtn.setOnClickListener(this);
    }


    @Override
    protected void setupContent(Bundle savedInstanceState) {


    }

    /**
     * The system back key does the same as the on-screen back button.
     */
    @Override
    public void handleBackPressed() {
        goToNoticeFragment();
    }


    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so one tap cannot switch screens twice.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (v.equals(backBtn)) {
            goToNoticeFragment();
        } else if (v.equals(submitBtn)) {
            goToPhoneRegister();
        } else if (v.equals(otherBtn)) {
            goToAccountRegister();
        }
    }

    private void goToNoticeFragment() {
        showFragmentByTag(ConvertNoticeFragment.FRAGMENT_TAG);
    }

    private void goToPhoneRegister() {
        showFragmentByTag(ConvertPhoneRegisterFragment.FRAGMENT_TAG);
    }

    private void goToAccountRegister() {
        showFragmentByTag(ConvertAccountRegisterFragment.FRAGMENT_TAG);
    }


    private View submitBtn;
    private View otherBtn;
    private View backBtn;


}
