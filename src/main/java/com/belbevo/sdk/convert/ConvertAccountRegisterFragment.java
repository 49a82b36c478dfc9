/*
 * Lets a user convert by registering a new username and password. The two text fields and the
 * agreement flag feed validateInput. It runs without messages on every edit to enable or disable
 * submit, and runs again with messages when submit is tapped. Submit sends the credentials through
 * ApiRequests.loginByUsername, and the response picks the path. A fresh conversion stores the
 * credentials, tries a screenshot and moves to ConvertBindPhoneFragment; an already-converted
 * account stores only the returned username and offers to launch or continue. Back and the back
 * button both return to the choose screen. The agreed flag is state shared by the checkbox image,
 * the submit gate and validation.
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
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.util.ApkInstaller;
import com.belbevo.sdk.util.ClickGuard;
import com.belbevo.sdk.util.RegexUtils;
import com.belbevo.sdk.util.ScreenUtils;

public class ConvertAccountRegisterFragment extends CountdownFragment implements TextWatcher, View.OnClickListener {


    public static final String FRAGMENT_TAG = "ConvertAccountRegisterFragment";

    @Override
    public String getFragmentName() {
        return FRAGMENT_TAG;
    }

    @Override
    protected String getLayoutResName() {
        return "belbevo_fragment_convert_register_account";
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Agreement starts accepted, so setupContent draws a checked box and only the field rules
        // gate submit at first.
        agreed = true;
    }

    @Override
    protected void initViews(View mainView, Bundle savedInstanceState) {
        // Views are looked up by resource name; every click target shares this fragment's onClick,
        // and both text fields share its afterTextChanged.
        backBtn = findViewIn(mainView, "belbevo_back_btn");
        backBtn.setOnClickListener(this);
        deleteBtn = findViewIn(mainView, "belbevo_delete_btn");
        deleteBtn.setOnClickListener(this);
        submitBtn = findViewIn(mainView, "belbevo_submit_btn");
        submitBtn.setOnClickListener(this);
        userAgreementCb = findViewIn(mainView, "belbevo_user_agreement_cb");
        userAgreementCb.setOnClickListener(this);
        userAgreementTv = findViewIn(mainView, "belbevo_user_agreement_tv");
        userAgreementTv.setOnClickListener(this);
        userAgreementBtn = findViewIn(mainView, "belbevo_user_agreement_btn");
        userAgreementBtn.setOnClickListener(this);
        accountEt = findViewIn(mainView, "belbevo_account_et");
        accountEt.addTextChangedListener(this);
        pswEt = findViewIn(mainView, "belbevo_psw_et");
        pswEt.addTextChangedListener(this);

    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // Runs after initViews, so the views exist; it brings the checkbox image and the submit
        // button in line with the starting state before any edit.
        refreshCheckbox();
        refreshSubmitState();
    }

    @Override
    public void handleBackPressed() {
        goToChooseFragment();
    }


    @Override
    public void onClick(View v) {
        // Taps that ClickGuard reports as too fast are dropped, so a double tap cannot send two
        // register requests.
        if (ClickGuard.isFastClick()) {
            return;
        }
        // The checkbox and its label text both toggle agreement, while the separate agreement
        // button opens the agreement page instead.
        if (v.equals(backBtn)) {
            goToChooseFragment();
        } else if (v.equals(deleteBtn)) {
            clearInputs();
        } else if (v.equals(submitBtn)) {
            submitRegister();
        } else if (v.equals(userAgreementCb)
                   || v.equals(userAgreementTv)) {
            toggleAgreement();
        } else if (v.equals(userAgreementBtn)) {
            openUserAgreement();

        }
    }


    private void submitRegister() {
        // Rechecks with messages even though submit is only enabled when the same rules pass; only
        // the first failed rule's message is shown and nothing is sent.
        if (!validateInput(true)) {
            return;
        }
        showLoading();
        // The typed values are captured as final locals, so the callback stores the exact
        // credentials that were sent even if the fields change while the request runs.
        final String account = accountEt.getText().toString();
        final String psw = pswEt.getText().toString();
        ApiRequests.loginByUsername(account, psw, new Callback<ConvertData>() {
            @Override
            public void onSuccess(ConvertData data) {
                handleConvertResult(data);
            }

            public void handleConvertResult(ConvertData data) {
                hideLoading();
                // The account store is built with the response's enc key, so both branches below
                // save into a store tied to that key.
                AccountDatabase db = new AccountDatabase(data.getEncKey());
                // An empty username in the response is treated as a fresh conversion: the typed
                // account becomes the username and is stored with the password. A non-empty one
                // means the account was already converted, and only that username is stored, with
                // no password.
                if (TextUtils.isEmpty(data.getUsername())) {
                    data.setUsername(account);
                    AccountInfo accountInfo = new AccountInfo(account, psw, null, 1);
                    db.saveAccount(accountInfo);
                    // The toast appears only when ScreenUtils.saveScreenshot reports success; a
                    // failed capture still continues to phone binding.
                    if (ScreenUtils.saveScreenshot(activity)) {
                        showToast("用户名和密码已截屏保存至相册");
                    }
                    goToBindPhone(data);

                } else {
                    AccountInfo accountInfo = new AccountInfo(data.getUsername(), null, null, 1);
                    db.saveAccount(accountInfo);
                    showConvertedDialog(data);
                }
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                String prefix = "转换失败";
                // The suffix puts the configured customer-service phone on a new line under the
                // failure text.
                String suffix = "\n" + getStringFormatted("belbevo_convert_fail_tip",
                        ConfigManager.getInstance().getInitData(activity).getCustomServicePhone());
                ErrorMessages.showErrorDialog(activity, error, prefix, suffix, null);

            }
        });
    }

    private void showConvertedDialog(final ConvertData data) {
        // Installed state is read once when the dialog is built, so the button label and the
        // action it runs always agree.
        final boolean installed = ApkInstaller.isAppInstalled(activity, data.getPackageName());
        showConfirmDialogWithButtons(String.format("您原平台账号已经转换过了, 对应的账号为%s", data.getUsername()),
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and leaves the user on this screen with
                        // the inputs intact.
                        dialog.dismiss();
                    }
                }, installed ? "进入游戏" : "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // An installed target package is launched and the exit dialog is shown;
                        // otherwise the SDK's conversion flow check runs and this activity closes.
                        if (installed) {
                            ApkInstaller.launchApp(activity, data.getPackageName());
                            AppHelper.showExitDialog(activity);
                        } else {
                            SdkFacade.getInstance().checkConvertFlow(activity);
                            finishActivity();
                        }
                    }
                });
    }

    private void goToBindPhone(ConvertData data) {
        // Pushes a new fragment carrying the response, so the bind screen takes its user id,
        // username and package name from it.
        openFragment(ConvertBindPhoneFragment.newInstance(data));
    }



    private void goToChooseFragment() {
        // Switches by tag; ConvertActivity.createFragment maps this tag to a
        // ConvertChooseFragment.
        showFragmentByTag(ConvertChooseFragment.FRAGMENT_TAG);
    }

    private void clearInputs() {
        // Each setText fires afterTextChanged, so clearing the fields also disables submit.
        accountEt.setText("");
        pswEt.setText("");

    }


    private void toggleAgreement() {
        // Flips the shared flag, then redraws the checkbox and regates submit so both match it.
        agreed = !agreed;
        refreshCheckbox();
        refreshSubmitState();
    }

    private void openUserAgreement() {
        String userAgreementUrl = ConfigManager.getInstance().getInitData(AppHelper.getContext()).getConvertUaUrl();
        CommonWebActivity.startWithExit(activity, "用户协议与隐私政策", userAgreementUrl, false);
    }

    private void refreshCheckbox() {
        userAgreementCb.setImageResource(getDrawableId(agreed
                                                    ? "belbevo_checkbox_checked"
                                                    : "belbevo_checkbox_unchecked"));
    }

    private void refreshSubmitState() {
        // Runs validation without messages; it is called on each text change, each agreement
        // toggle and at setup.
        if (!validateInput(false)) {
            setButtonEnabled(submitBtn, false);
        } else {
            setButtonEnabled(submitBtn, true);
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure: empty account, account length 6
     * to 20, all-digit account, empty password, password length 6 to 20, '#' in the password, any
     * character above 255, then agreement. For example, account "123456" fails on the all-digit
     * rule and never reaches the password checks. showTip only decides whether that rule's message
     * is shown.
     */
    private boolean validateInput(boolean showTip) {
        String account = accountEt.getText().toString();
        String psw = pswEt.getText().toString();
        if (TextUtils.isEmpty(account)) {
            if (showTip) {
                showMessage("用户名不能为空");
            }
            return false;
        }else if (account.length() < 6 || account.length() > 20) {
            if (showTip) {
                showMessage("用户名长度为6~20位");
            }
            return false;
        }else if (!isNotAllDigits(account)) {
                if (showTip) {
                    showMessage("账号不能为纯数字");
                }
                return false;
        }
        if (TextUtils.isEmpty(psw)) {
            if (showTip) {
                showMessage("密码不能为空");
            }
            return false;
        } else if (psw.length() < 6 || psw.length() > 20) {
            if (showTip) {
                showMessage("密码长度为6~20位");
            }
            return false;
        }else if (hasSpecialChar(psw)) {
            if (showTip) {
                showMessage("不能含有特殊字符");
            }
            return false;
        }
        // only Latin-1 characters are accepted in a password
        char[] pswChar = psw.toCharArray();
        for (char c : pswChar) {
            if (c > 255) {
                if (showTip) {
                    showMessage("密码格式错误");
                }
                return false;
            }
        }
        if (!agreed) {
            if(showTip){
                showMessage("同意用户协议才能注册噢");
            }
            return false;
        }
        return true;
    }

    // '#' counts as a special character
    private boolean hasSpecialChar(String str) {
        // For example, "abc#123" is rejected here while "abc$123" passes this check.
        return RegexUtils.matches("(.*)?[#]+(.*)?",str);
    }

    private boolean isNotAllDigits(String account) {

        // Empty counts as failing the rule, though validateInput has already rejected an empty
        // account before calling this.
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        return RegexUtils.hasNonDigit(account);
    }




    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        refreshSubmitState();
    }


    private View deleteBtn;
    private Button submitBtn;
    private android.widget.ImageView userAgreementCb;
    private View userAgreementTv;
    private View userAgreementBtn;

    private EditText accountEt;
    private EditText pswEt;

    /**
     * Set to true in initData and flipped only by toggleAgreement.
     */
    private boolean agreed;
    private View backBtn;


}
