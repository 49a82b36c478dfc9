/*
 * Shows the first conversion screen: a scrollable notice, a button that asks for storage
 * permission before opening the choose screen, and a button that switches to another account
 * instead. The notice text is settled in initData and copied into the view in setupContent, which
 * runs after the views exist.
 */
package com.belbevo.sdk.convert;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.PermissionRequester;
import com.belbevo.sdk.core.SdkFacade;
import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.util.ClickGuard;

public class ConvertNoticeFragment extends CountdownFragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = "ConvertNoticeFragment";

    @Override
    public String getFragmentName() {
        return FRAGMENT_TAG;
    }

    @Override
    protected String getLayoutResName() {
        return "belbevo_fragment_convert_notice";
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // No config entry carries a conversion notice (the init notice is another text), so noticeText
        // stays empty here.
        // Falls back to a built-in notice when the config has none or it is empty.
        if (TextUtils.isEmpty(noticeText)) {
            noticeText = "您的帐号需要转换才能继续登入游戏";
        }
    }

    @Override
    protected void initViews(View mainView, Bundle savedInstanceState) {

        noticeTv = findViewIn(mainView, "belbevo_notice_tv");
        // ScrollingMovementMethod lets a long notice scroll inside the TextView.
        noticeTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        submitBtn = findViewIn(mainView, "belbevo_submit_btn");
        submitBtn.setOnClickListener(this);
        switchAccountBtn = findViewIn(mainView, "belbevo_switch_account_btn");
        switchAccountBtn.setOnClickListener(this);

    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        noticeTv.setText(noticeText);
    }

    /**
     * Back is ignored, so leaving this screen takes one of its two buttons.
     */
    @Override
    public void handleBackPressed() {
    }


    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (v.equals(submitBtn)) {
            goToChooseWithPermission();
        } else if (v.equals(switchAccountBtn)) {
            switchAccount();
        }
    }

    private void switchAccount(){
        // When switching is not available the tap does nothing; when it is, the switch runs on the
        // SDK's current activity and this activity then closes.
        if (SdkFacade.getInstance().isSwitchAccountAvailable(AppHelper.getContext())) {
            SdkFacade.getInstance().switchAccount(SdkFacade.getInstance().getCurrentActivity());
            finishActivity();
        }
    }

    private void goToChooseWithPermission() {
        // The boolean flags are passed as is. The choose screen opens only when the callback
        // reports success, so a denial leaves the user on this screen.
        PermissionRequester.requestStoragePermission(activity, false, true, false, false, new SimpleCallback<Boolean>() {
            @Override
            public void callback(Boolean data) {
                onPermissionResult(data);
            }

            public void onPermissionResult(Boolean success) {
                if (success) {
                    // Opens a new instance through openFragment rather than switching by tag.
                    openFragment(ConvertChooseFragment.newInstance());
                }
            }
        });
    }


    /**
     * Filled in initData before setupContent shows it.
     */
    private String noticeText;
    private Button submitBtn;
    private TextView noticeTv;
    private TextView switchAccountBtn;

}
