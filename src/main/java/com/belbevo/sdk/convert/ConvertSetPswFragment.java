/*
 * Lets the user choose an account name and password for a converted account after phone login. The
 * ConvertData from newInstance arguments, or from saved state, supplies the prefilled username,
 * user id, encryption key and package name. Both text fields use this fragment as their watcher,
 * so every edit re-runs silent validation to toggle submit. A submit click validates with toasts,
 * calls resetPassword, saves the credentials locally, then launches the installed package or hands
 * back to the convert flow. A check box switches the password field between hidden and visible.
 */
package com.belbevo.sdk.convert;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belbevo.sdk.api.ApiRequests;
import com.belbevo.sdk.bean.AccountInfo;
import com.belbevo.sdk.bean.ConvertData;
import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.ErrorMessages;
import com.belbevo.sdk.core.SdkFacade;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.ui.view.ImageCheckBox;
import com.belbevo.sdk.util.ApkInstaller;
import com.belbevo.sdk.util.ClickGuard;
import com.belbevo.sdk.util.RegexUtils;

public class ConvertSetPswFragment extends CountdownFragment implements TextWatcher, View.OnClickListener, ImageCheckBox.CheckListener {

    public static final String FRAGMENT_TAG = "ConvertSetPswFragment";

    @Override
    public String getFragmentName() {
        return FRAGMENT_TAG;
    }

    /**
     * One key serves both the fragment arguments and the saved instance state.
     */
    private static final String ARG_CONVERT_DATA = "ConvertData";

    public static ConvertSetPswFragment newInstance(ConvertData data) {
        ConvertSetPswFragment target = new ConvertSetPswFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_CONVERT_DATA, data);
        target.setArguments(bundle);
        return target;
    }

    private EditText accountEdit;
    private ImageView deleteButton;
    private EditText pswEdit;
    private ImageCheckBox showPswCheckBox;
    private Button submitButton;

    private ConvertData convertData;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Saved state wins over arguments; the arguments path assumes the fragment was built by
        // newInstance.
        if (savedInstanceState != null) {
            convertData = (ConvertData) savedInstanceState.getSerializable(ARG_CONVERT_DATA);
        } else {
            Bundle arguments = getArguments();
            convertData = (ConvertData) arguments.getSerializable(ARG_CONVERT_DATA);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the conversion data across recreation, since initData reads it back from here
        // first.
        outState.putSerializable(ARG_CONVERT_DATA, convertData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getLayoutResName() {
        return "belbevo_fragment_convert_set_psw";
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        accountEdit = findViewIn(rootView, "belbevo_account_et");
        accountEdit.addTextChangedListener(this);
        deleteButton = findViewIn(rootView, "belbevo_delete_btn");
        deleteButton.setOnClickListener(this);
        pswEdit = findViewIn(rootView, "belbevo_psw_et");
        pswEdit.addTextChangedListener(this);
        showPswCheckBox = findViewIn(rootView, "belbevo_show_psw_cb");
        // Starts unchecked, with this fragment receiving the check changes.
        showPswCheckBox.setup(getDrawableId("belbevo_show_psw_iv"), getDrawableId("belbevo_hide_psw_iv"), false, this);
        submitButton = findViewIn(rootView, "belbevo_submit_btn");
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // setText fires the shared watcher, so the submit state reflects the prefilled name at
        // once.
        accountEdit.setText(convertData.getUsername());
    }

    /**
     * Back press has no effect on this screen.
     */
    @Override
    public void handleBackPressed() {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitButton();
    }

    private void updateSubmitButton() {
        if (!validateInput(false)) {
            setButtonEnabled(submitButton, false);
        } else {
            setButtonEnabled(submitButton, true);
        }
    }

    @Override
    public void onClick(View v) {
        if(ClickGuard.isFastClick()) {
            return;
        }
        if(v.equals(deleteButton)) {
            // Clearing the field fires the watcher, which disables submit.
            accountEdit.setText("");
        } else if(v.equals(submitButton)) {
            submitSetPsw();
        }
    }

    private void submitSetPsw() {

        if (!validateInput(true)) {
            return;
        }

        showLoading();
        // Captured as finals so the callback saves exactly what was sent.
        final String account = accountEdit.getText().toString();
        final String psw = pswEdit.getText().toString();
        ApiRequests.resetPassword(convertData.getUserId(), account, psw, new Callback<Void>() {

            @Override
            public void onSuccess(Void data) {
                handleSetPswSuccess(data);
            }

            public void handleSetPswSuccess(Void data) {
                hideLoading();
                // Unlike the register screen, the password is stored alongside the name here.
                AccountInfo accountInfo = new AccountInfo(account, psw, "", 1);
                AccountDatabase db = new AccountDatabase(convertData.getEncKey());
                db.saveAccount(accountInfo);
                showDialogWithButton("用户名和密码设置成功，进入下载新平台包流程", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        enterGameOrDownload();
                    }
                });
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                // The failure tip with the service phone is always appended, whether or not the
                // server sent a message.
                String tips = "\n" + getStringFormatted("belbevo_convert_fail_tip",
                        ConfigManager.getInstance().getInitData(activity).getCustomServicePhone());
                ErrorMessages.showErrorDialog(activity, error, "设置账户密码失败", tips, null);
            }
        });
    }

    private void enterGameOrDownload() {
        final boolean installed = ApkInstaller.isAppInstalled(activity, convertData.getPackageName());
        if (installed) {
            ApkInstaller.launchApp(activity, convertData.getPackageName());
            AppHelper.showExitDialog(activity);
        } else {
            SdkFacade.getInstance().checkConvertFlow(activity);
            finishActivity();
        }
    }

    /**
     * Account checks run first, then password checks, stopping at the first failure. Example:
     * "123456" fails as pure digits, "player1" passes, and a password "abc#123" fails the '#'
     * check.
     */
    private boolean validateInput(boolean needDialog) {
        String account = accountEdit.getText().toString();
        String psw = pswEdit.getText().toString();

        if (TextUtils.isEmpty(account)) {
            if(needDialog) {
                showToast("用户名不能为空");
            }
            return false;
        }

        if(account.length() < 6 || account.length() > 20) {
            if(needDialog) {
                showToast("用户名长度为6~20位");
            }
            return false;
        }

        if (!isNotPureDigits(account)) {
            if(needDialog) {
                showToast("账号不能为纯数字");
            }
            return false;
        }

        if (TextUtils.isEmpty(psw)) {
            if(needDialog) {
                showToast("密码不能为空");
            }
            return false;
        }

        if (psw.length() < 6 || psw.length() > 20) {
            if(needDialog) {
                showToast("密码长度为6~20位");
            }
            return false;
        }

        if (hasSpecialChar(psw)) {
            if(needDialog) {
                showToast("不能含有特殊字符");
            }
            return false;
        }

        char[] pwds = psw.toCharArray();
        for (char pwd : pwds) {
            // Rejects any password character above code 255, such as a Chinese character, even
            // when the earlier checks passed.
            if (pwd > 255) {
                if(needDialog){
                    showToast("密码格式错误");
                }
                return false;
            }
        }
        return true;
    }

    private boolean hasSpecialChar(String str) {
        // Matches any string containing at least one '#', so '#' is the only character this check
        // treats as special.
        String regExPassword="(.*)?[#]+(.*)?";
        return RegexUtils.matches(regExPassword, str);
    }

    private boolean isNotPureDigits(String account) {
        // Empty input counts as pure digits here, though validateInput already rejects empty
        // accounts earlier.
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        return RegexUtils.hasNonDigit(account);
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        if (isChecked) {
            // Visible mode shows the password as plain text; the other branch masks it again.
            pswEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            pswEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Moves the caret back to the end of the text after the input type change.
        Editable editable = pswEdit.getText();
        Selection.setSelection(editable, editable.length());
    }
}
