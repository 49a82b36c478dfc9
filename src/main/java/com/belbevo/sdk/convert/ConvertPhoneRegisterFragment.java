/*
 * Drives a phone-number conversion screen: the user enters a mobile number, requests an SMS code,
 * ticks the agreement and submits a phone login. Text watchers and the agreement toggle re-run
 * validateInput silently to enable or disable the get-code and submit buttons. Clicks run the same
 * checks again with messages before any request is sent. A login result with no username goes on
 * to the password screen with a generated name. Otherwise the account is saved locally and a
 * dialog offers to launch the target package or continue the convert flow. The onPrepare, onTick
 * and onFinish callbacks set the get-code button's label and clickability.
 */
package com.belbevo.sdk.convert;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belbevo.sdk.activity.CommonWebActivity;
import com.belbevo.sdk.api.ApiRequests;
import com.belbevo.sdk.bean.AccountInfo;
import com.belbevo.sdk.bean.ConvertData;
import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.ErrorMessages;
import com.belbevo.sdk.core.SdkFacade;
import com.belbevo.sdk.core.UserManager;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.util.ApkInstaller;
import com.belbevo.sdk.util.ClickGuard;
import com.belbevo.sdk.util.StringUtils;

public class ConvertPhoneRegisterFragment extends CountdownFragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = "ConvertPhoneRegisterFragment";

    @Override
    public String getFragmentName() {
        return FRAGMENT_TAG;
    }

    /**
     * Consent flag checked by validateInput only when the code is also required, so it gates
     * submit but never the code request.
     */
    private boolean agreed;
    private View backButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button submitButton;
    private ImageView agreementCheckBox;
    private View agreementText;
    private View agreementButton;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Starts as agreed; savedInstanceState is not consulted, so the box shows checked on every
        // creation.
        agreed = true;
    }

    @Override
    protected String getLayoutResName() {
        return "belbevo_fragment_convert_register_phone";
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        backButton = findViewIn(rootView, "belbevo_back_btn");
        backButton.setOnClickListener(this);
        submitButton = findViewIn(rootView, "belbevo_submit_btn");
        submitButton.setOnClickListener(this);
        agreementCheckBox = findViewIn(rootView, "belbevo_user_agreement_cb");
        agreementCheckBox.setOnClickListener(this);
        agreementText = findViewIn(rootView, "belbevo_user_agreement_tv");
        agreementText.setOnClickListener(this);
        agreementButton = findViewIn(rootView, "belbevo_user_agreement_btn");
        agreementButton.setOnClickListener(this);

        getCodeButton = findViewIn(rootView, "belbevo_get_code_btn");
        getCodeButton.setOnClickListener(this);

        phoneEdit = findViewIn(rootView, "belbevo_phone_et");
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every phone edit. The get-code button's state tracks only phone
                // validity, checked silently; the submit state also rests on the phone.
                updateGetCodeButton();
                updateSubmitButton();
            }
        });

        codeEdit = findViewIn(rootView, "belbevo_code_et");
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only submit is refreshed, because the get-code check ignores the code field.
                updateSubmitButton();
            }
        });
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // Puts the checkbox image and both button states in line with the current inputs before
        // the screen is used.
        updateAgreementCheckBox();
        updateGetCodeButton();
        updateSubmitButton();
        registerListener();
    }

    /**
     * Agreement is part of submit validation, so flipping it must refresh the submit button as
     * well as the image.
     */
    private void toggleAgreement() {
        agreed = !agreed;
        updateAgreementCheckBox();
        updateSubmitButton();
    }

    private void openUserAgreement() {
        String agreementUrl = ConfigManager.getInstance().getInitData(AppHelper.getContext()).getConvertUaUrl();
        CommonWebActivity.startWithExit(activity, "用户协议与隐私政策", agreementUrl, false);
    }

    private void updateAgreementCheckBox() {
        agreementCheckBox.setImageResource(getDrawableId(agreed ? "belbevo_checkbox_checked" : "belbevo_checkbox_unchecked"));
    }

    @Override
    public void handleBackPressed() {
        goToChooseFragment();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped for every view handled here, including back.
        if(ClickGuard.isFastClick()) {
            return;
        }

        if(v.equals(backButton)) {
            goToChooseFragment();
        } else if(v.equals(agreementCheckBox) || v.equals(agreementText)) {
            toggleAgreement();
        } else if(v.equals(agreementButton)) {
            openUserAgreement();
        } else if(v.equals(getCodeButton)) {
            requestVerifyCode();
        } else if(v.equals(submitButton)) {
            submitConvert();
        }
    }

    private void requestVerifyCode() {
        // Checks only the phone number, with messages, since no code exists yet.
        if (!validateInput(false, true)) {
            return;
        }

        showLoading();
        // Read before the request so the success toast reports the number that was actually sent.
        String phone = phoneEdit.getText().toString();
        ApiRequests.sendCaptcha(null, null, phone, 5, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                hideLoading();
                showToast(String.format("验证码已发送到手机号: %s, 请留意您的手机短信", StringUtils.mask(phone, 4, 4)));
                // The timer starts only after a successful send, so after a failure the button
                // stays usable for an immediate retry.
                startCodeTimer();
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                String tips = "\n请稍后重试或联系客服: " + ConfigManager.getInstance().getInitData().getCustomServicePhone();
                ErrorMessages.showErrorDialog(activity, error, "验证码发送失败", tips, null);
            }
        });
    }

    private void submitConvert() {
        // Full check with messages: phone, non-empty trimmed code, no running countdown, and
        // agreement.
        if (!validateInput(true, true)) {
            return;
        }

        showLoading();
        final String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        ApiRequests.loginByPhone(phone, code, new Callback<ConvertData>() {
            @Override
            public void onSuccess(ConvertData data) {
                handleConvertSuccess(data);
            }

            public void handleConvertSuccess(final ConvertData data) {
                hideLoading();

                // An empty username means no converted account exists yet. A generated account name
                // is filled in so the next screen has an account to prefill.
                if(TextUtils.isEmpty(data.getUsername())) {
                    data.setUsername(UserManager.createRandomAccount().getUsername());
                    goToSetPassword(data);
                } else {
                    // The existing account is stored by name only, in a database opened with the
                    // encryption key from the login response.
                    AccountInfo accountInfo = new AccountInfo(data.getUsername(), null, null, 1);
                    AccountDatabase db = new AccountDatabase(data.getEncKey());
                    db.saveAccount(accountInfo);
                    showAlreadyConvertedDialog(data);
                }
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                // Starts a countdown on the submit button after a failed login.
                startCountDown(submitButton);
                String tips = null;
                // The configured failure tip with the service phone is added only when the server
                // sent no message; otherwise tips stays null.
                if(TextUtils.isEmpty(error.getMsg())) {
                    tips = "\n" + getStringFormatted("belbevo_convert_fail_tip",
                            ConfigManager.getInstance().getInitData(activity).getCustomServicePhone());
                }
                ErrorMessages.showErrorDialog(activity, error, "转换失败", tips, null);
            }
        });
    }

    private void showAlreadyConvertedDialog(final ConvertData data) {
        // Installation is checked once when the dialog is built, and that result picks both the
        // button label and the action.
        final boolean installed = ApkInstaller.isAppInstalled(activity, data.getPackageName());
        showConfirmDialogWithButtons(String.format("您原平台账号已经转换过了, 对应的账号为%s", data.getUsername()),
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, installed ? "进入游戏" : "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (installed) {
                            ApkInstaller.launchApp(activity, data.getPackageName());
                            AppHelper.showExitDialog(activity);
                        } else {
                            // When the package is not installed, the convert flow is handed back
                            // to the SDK facade and this activity closes.
                            SdkFacade.getInstance().checkConvertFlow(activity);
                            finishActivity();
                        }
                    }
                });
    }

    private void goToSetPassword(ConvertData data) {
        // Stops the code timer before switching to the password screen.
        cancelTimer();
        openFragment(ConvertSetPswFragment.newInstance(data));
    }

    private void goToChooseFragment() {
        showFragmentByTag(ConvertChooseFragment.FRAGMENT_TAG);
    }

    private void updateGetCodeButton() {
        // Phone-only check with no messages, suitable for running on every keystroke.
        if (!validateInput(false, false)) {
            setButtonEnabled(getCodeButton, false);
        } else {
            setButtonEnabled(getCodeButton, true);
        }
    }

    private void updateSubmitButton() {
        if (!validateInput(true, false)) {
            setButtonEnabled(submitButton, false);
        } else {
            setButtonEnabled(submitButton, true);
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure, so a code or agreement message
     * appears only once the phone is valid. needDialog false is used by the watchers, true by
     * clicks. Example: "13800000000" passes the phone checks, while "1380000000" (10 digits) or
     * "23800000000" fail.
     */
    private boolean validateInput(boolean needCode, boolean needDialog) {
        String inputPhone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(inputPhone)) {
            if (needDialog) {
                showMessage("手机号不能为空");
            }
            return false;
        }

        // Only length 11 and a leading '1' are checked here; other characters are not examined.
        if (inputPhone.length() != 11 || !inputPhone.startsWith("1")) {
            if (needDialog) {
                showMessage("手机号格式不正确");
            }
            return false;
        }

        if (needCode) {
            String inputCode = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(inputCode)) {
                if (needDialog) {
                    showMessage("验证码不能为空");
                }
                return false;
            }

            // Fails silently even when needDialog is true, so a submit click during a countdown
            // does nothing visible.
            if (isCounting()) {
                return false;
            }

            if(!agreed) {
                if(needDialog) {
                    showMessage("同意用户协议才能注册噢");
                }
                return false;
            }
        }

        return true;
    }

    @Override
    public void onPrepare() {
        // Locks the get-code button before counting starts.
        getCodeButton.setClickable(false);
        setButtonEnabled(getCodeButton, false);
    }

    @Override
    public void onTick(int seconds) {
        setButtonEnabled(getCodeButton, false);
        getCodeButton.setClickable(false);
        // Shows the remaining seconds, e.g. 60 becomes "60s".
        getCodeButton.setText(seconds + "s");
    }

    @Override
    public void onFinish() {
        // Re-enables the button with a resend label once counting ends.
        setButtonEnabled(getCodeButton, true);
        getCodeButton.setClickable(true);
        getCodeButton.setText("重新发送");
    }
}
