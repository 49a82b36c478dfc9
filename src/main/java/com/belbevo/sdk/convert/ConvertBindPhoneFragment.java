/*
 * Binds a phone number to the newly converted account, then hands off to the new platform package.
 * The ConvertData passed in through newInstance supplies the user id, username and package name
 * for every request and for the hand-off, and it survives recreation through the saved state. The
 * phone field gates the get-code button and the code field gates submit, both through
 * validateInput. A successful code request starts the countdown, whose onPrepare, onTick and
 * onFinish callbacks drive the get-code button. Skipping or a successful bind shows a dialog whose
 * dismissal launches the installed package or runs the SDK conversion flow check.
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

import com.belbevo.sdk.api.ApiRequests;
import com.belbevo.sdk.bean.ConvertData;
import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.ErrorMessages;
import com.belbevo.sdk.core.SdkFacade;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.util.ApkInstaller;
import com.belbevo.sdk.util.ClickGuard;
import com.belbevo.sdk.util.StringUtils;

public class ConvertBindPhoneFragment extends CountdownFragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = "ConvertBindPhoneFragment";

    /**
     * Serves as both the arguments key and the saved-state key, so either source yields the same
     * object.
     */
    private static String DATA_KEY = "ConvertData";

    public static ConvertBindPhoneFragment newInstance(ConvertData data) {
        ConvertBindPhoneFragment fragment = new ConvertBindPhoneFragment();
        Bundle args = new Bundle();
        args.putSerializable(DATA_KEY, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getFragmentName() {
        return FRAGMENT_TAG;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Saved state wins over arguments, so after recreation the copy written in
        // onSaveInstanceState is used; without saved state the fragment needs the arguments set by
        // newInstance.
        if (savedInstanceState != null) {
            convertData = (ConvertData) savedInstanceState.getSerializable(DATA_KEY);
        } else {
            convertData = (ConvertData) getArguments().getSerializable(DATA_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DATA_KEY, convertData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getLayoutResName() {
        return "belbevo_fragment_convert_bind_phone";
    }

    @Override
    protected void initViews(View mainView, Bundle savedInstanceState) {
        skipBtn = findViewIn(mainView, "belbevo_skip_btn");
        skipBtn.setOnClickListener(this);
        submitBtn = findViewIn(mainView, "belbevo_submit_btn");
        submitBtn.setOnClickListener(this);
        getCodeBtn = findViewIn(mainView, "belbevo_get_code_btn");
        getCodeBtn.setOnClickListener(this);
        phoneEt = findViewIn(mainView, "belbevo_phone_et");
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Phone edits only regate the get-code button; submit is regated by code edits and
                // at setup.
                refreshCodeButton();
            }
        });
        codeEt = findViewIn(mainView, "belbevo_code_et");
        codeEt.addTextChangedListener(new TextWatcher() {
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
        });
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // Both buttons start disabled unless the restored fields already pass their rules.
        refreshCodeButton();
        refreshSubmitState();
        registerListener();
    }

    /**
     * Back is ignored here, so the user can only bind or skip.
     */
    @Override
    public void handleBackPressed() {

    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (v.equals(skipBtn)) {
            // Skipping still treats the conversion as done and leads to the same hand-off as a
            // successful bind.
            showMessageThenNext("账号转换成功，进入下载平台包流程");
        } else if (v.equals(getCodeBtn)) {
            requestCode();
        } else if (v.equals(submitBtn)) {
            submitBind();
        }
    }


    private void requestCode() {
        // Only the phone rules apply before a code exists, and a failure shows its toast.
        if (!validateInput(false, true)) {
            return;
        }
        showLoading();
        final String phone = phoneEt.getText().toString();
        // The request is tied to the converted account's id and username; the argument 1 is passed
        // as is.
        ApiRequests.sendCaptcha(convertData.getUserId(), convertData.getUsername(), phone, 1, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                onCodeSent(data);
            }

            public void onCodeSent(Void data) {
                hideLoading();
                showToast(String.format("验证码已发送到手机号: %s, 请留意您的手机短信",
                        StringUtils.mask(phone, 4, 4)));
                // The countdown starts only after the request succeeds, so a failed send leaves
                // the get-code button usable.
                startCodeTimer();
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                String suffix = "\n请稍后重试或联系客服: "
                        + ConfigManager.getInstance().getInitData().getCustomServicePhone();
                ErrorMessages.showErrorDialog(activity, error, "验证码发送失败", suffix, null);
            }
        });
    }

    private void submitBind() {
        if (!validateInput(true, true)) {
            return;
        }
        showLoading();
        final String phone = phoneEt.getText().toString();
        String code = codeEt.getText().toString();
        ApiRequests.bindPhone(convertData.getUserId(), convertData.getUsername(), phone, code, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                onBindSuccess(data);
            }

            public void onBindSuccess(Void data) {
                hideLoading();
                // Stops the code countdown before the hand-off dialog appears.
                cancelTimer();
                showMessageThenNext("账号绑定成功，进入下载新平台包流程");
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                // On failure the submit button is passed to startCountDown before the error dialog
                // appears.
                startCountDown(submitBtn);
                String suffix = "\n" + getStringFormatted("belbevo_convert_fail_tip",
                        ConfigManager.getInstance().getInitData(activity).getCustomServicePhone());
                ErrorMessages.showErrorDialog(activity, error, "手机绑定失败", suffix, null);
            }
        });
    }

    private void showMessageThenNext(String msg) {
        // The next step runs only when the dialog's button is pressed, right after it is
        // dismissed.
        showDialog(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToNextPlatform();
            }
        });
    }

    private void goToNextPlatform() {

        // Follows the same branch as the converted dialog on the username screen: launch the
        // installed package and show the exit dialog, or run the conversion flow check and close
        // this activity.
        boolean installed = ApkInstaller.isAppInstalled(activity, convertData.getPackageName());
        if (installed) {
            ApkInstaller.launchApp(activity, convertData.getPackageName());
            AppHelper.showExitDialog(activity);
        } else {
            SdkFacade.getInstance().checkConvertFlow(activity);
            finishActivity();

        }
    }

    private void refreshCodeButton() {
        if (!validateInput(false, false)) {
            setButtonEnabled(getCodeBtn, false);
        } else {
            setButtonEnabled(getCodeBtn, true);
        }
    }

    private void refreshSubmitState() {
        if (!validateInput(true, false)) {
            setButtonEnabled(submitBtn, false);
        } else {
            setButtonEnabled(submitBtn, true);
        }
    }

    /**
     * hasCode adds the code checks to the phone checks; showTip only decides whether a toast
     * appears. A phone passes when it has exactly 11 characters and starts with '1': "13800000000"
     * passes, "1380000000" fails on length and "23800000000" fails on the first character.
     */
    private boolean validateInput(boolean hasCode, boolean showTip) {
        String inputPhone = phoneEt.getText().toString();
        if (TextUtils.isEmpty(inputPhone)) {
            if (showTip) {
                showToast("手机号不能为空");
            }
            return false;
        } else if (inputPhone.length() != 11 || !inputPhone.startsWith("1")) {
            if (showTip) {
                showToast("手机号格式不正确");
            }
            return false;
        } else {
            if (hasCode) {
                String inputCode = codeEt.getText().toString().trim();
                if (TextUtils.isEmpty(inputCode)) {
                    if (showTip) {
                        showToast("验证码不能为空");
                    }
                    return false;
                }
                // While isCounting() reports true, the code check fails without a toast, so submit
                // stays disabled and submitBind returns without a message.
                if (isCounting()) {
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public void onPrepare() {
        getCodeBtn.setClickable(false);
        setButtonEnabled(getCodeBtn, false);
    }

    @Override
    public void onTick(int seconds_remain) {
        setButtonEnabled(getCodeBtn, false);
        getCodeBtn.setClickable(false);
        // For example, a seconds_remain of 42 shows "42s" on the disabled button.
        getCodeBtn.setText(seconds_remain + "s");
    }

    @Override
    public void onFinish() {
        // Re-enables the button and relabels it for resending once the countdown ends.
        setButtonEnabled(getCodeBtn, true);
        getCodeBtn.setClickable(true);
        getCodeBtn.setText("重新发送");

    }

    private View skipBtn;
    private Button submitBtn;
    private Button getCodeBtn;
    private EditText phoneEt, codeEt;

    private ConvertData convertData;
}
