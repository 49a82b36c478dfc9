/*
 * Lets the user choose SDK initialization parameters (app id, sign key, packet id) and a test or
 * formal environment, then launches MainActivity with them. onCreate wires the views, and
 * initEvents selects radio buttons, which drives onCheckedChanged to fill or unlock the three
 * EditTexts through setParams and setEtEnable. The values last submitted are kept in
 * SharedPreferences via BaseActivity under APP_ID, INIT_KEY, PACKET_ID and DEBUG_MODE. On the next
 * launch they are read back to preselect the record option. Whenever the fields are unlocked, a
 * text file on external storage can prefill them.
 */
package com.belbevo.miaoyou.demo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.belbevo.miaoyou.demo.utils.BaseActivity;
import com.belbevo.miaoyou.demo.utils.FileUtils;
import com.belbevo.miaoyou.demo.utils.StringUtil;

import java.io.File;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /** 默认横屏的SDK初始化参数 */
    private static final String PACKET_ID = "10007";
    /**
     * The portrait and landscape presets both use this packet id; only the app id and sign key
     * differ between them.
     */
    private static final String APP_ID_LAND = "YOUR_APP_ID_LAND";
    private static final String SIGN_KEY_LAND = "YOUR_SIGN_KEY_LAND";
    /** 默认竖屏的SDK初始化参数 */
    private static final String APP_ID_PORT = "YOUR_APP_ID_PORT";
    private static final String SIGN_KEY_PORT = "YOUR_SIGN_KEY_PORT";
    /**
     * These codes are sent to MainActivity as an int extra. They are also saved as a boolean that
     * is true for DEBUG_MODE_TEST. The field debugMode starts at 0, which is the test code.
     */
    private static final int DEBUG_MODE_TEST = 0;
    private static final int DEBUG_MODE_FORMAL = 1;

    /** 应用id */
    private EditText appIdEt;
    /** 签名key */
    private EditText signKeyEt;
    /** 渠道包参数 */
    private EditText packetIdEt;
    /** 初始化参数 */
    private RadioGroup initParamsRg;
    /** 测试正式环境 */
    private RadioGroup environmentRg;

    private Button enterBtn;
    /** pop */
    private Button logBtn;

    /** debug模式 */
    private int debugMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // initViews must run first, because initEvents checks radio buttons whose listeners and
        // EditTexts are only assigned there.
        initViews();
        initEvents();
    }

    private void initViews() {
        appIdEt = findViewById(R.id.demo_appid_et);
        signKeyEt = findViewById(R.id.demo_signkey_et);
        packetIdEt = findViewById(R.id.demo_packetid_et);

        initParamsRg = findViewById(R.id.demo_params_rg);
        // This activity listens to both groups, and onCheckedChanged tells them apart only by the
        // unique button id.
        initParamsRg.setOnCheckedChangeListener(this);
        environmentRg = findViewById(R.id.demo_environment_rg);
        environmentRg.setOnCheckedChangeListener(this);

        enterBtn = findViewById(R.id.demo_enter_btn);
        enterBtn.setOnClickListener(this);
        logBtn = findViewById(R.id.demo_pop_btn);
        logBtn.setOnClickListener(this);
    }

    private void initEvents() {
        // 有记录加载记录, 无记录加载默认初始化参数及测试环境
        if (TextUtils.isEmpty(getRecordAppId()) || TextUtils.isEmpty(getRecordSignKey()) || TextUtils.isEmpty(getRecordPacketId())) {
            // The preset is chosen by the current screen orientation.
            initParamsRg.check(isPortrait() ? R.id.demo_params_port_rb : R.id.demo_params_land_rb);
            environmentRg.check(R.id.demo_environment_test_rb);
            // The preset values are locked so they cannot be edited; enable=false also skips the
            // file prefill.
            setEtEnable(false);
        } else {
            initParamsRg.check(R.id.demo_params_record_rb);
            // If DEBUG_MODE was never stored, getRecordIsDebug defaults to true, which selects the
            // test environment.
            environmentRg.check(getRecordIsDebug() ? R.id.demo_environment_test_rb : R.id.demo_environment_formal_rb);
            setEtEnable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup.check notifies this method when the selection changes, so initEvents reaches
        // these cases too.
        switch (checkedId) {
            case R.id.demo_params_port_rb:
                setEtEnable(false);
                setParams(APP_ID_PORT, SIGN_KEY_PORT, PACKET_ID);
                break;
            case R.id.demo_params_land_rb:
                setEtEnable(false);
                setParams(APP_ID_LAND, SIGN_KEY_LAND, PACKET_ID);
                break;
            case R.id.demo_params_record_rb:
                // The recorded values are written before the fields are enabled, so any non-empty
                // lines in init.txt then override them.
                setParams(getRecordAppId(), getRecordSignKey(), getRecordPacketId());
                setEtEnable(true);
                break;
            // The custom option keeps whatever text is already in the fields, unless the file
            // prefill inside setEtEnable replaces it.
            case R.id.demo_params_custom_rb:
                setEtEnable(true);
                break;
            case R.id.demo_environment_test_rb:
                debugMode = DEBUG_MODE_TEST;
                break;
            case R.id.demo_environment_formal_rb:
                debugMode = DEBUG_MODE_FORMAL;
                break;
            default:
                break;
        }
    }

    private void setParams(String appId, String signKey, String packetId) {
        appIdEt.setText(appId);
        signKeyEt.setText(signKey);
        packetIdEt.setText(packetId);
    }

    /**
     * 设置初始化参数EditText是否可输入
     */
    private void setEtEnable(boolean enable) {
        appIdEt.setEnabled(enable);
        signKeyEt.setEnabled(enable);
        packetIdEt.setEnabled(enable);

        // Returning here when disabling keeps the preset values from being overwritten by the
        // file.
        if (!enable) {
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/supersdk/test/init.txt");
        if (!file.exists()) {
            return;
        }
        List<String> initList = FileUtils.readFileToList(file.getAbsolutePath(), "UTF-8");
        if (initList == null || initList.isEmpty()) {
            return;
        }
        // Empty lines are skipped. For example, the lines "a", "", "9" set the app id and packet
        // id and leave the sign key as it was.
        if (!StringUtil.isEmpty(initList.get(0))) {
            appIdEt.setText(initList.get(0));
        }
        if (initList.size() >= 2 && !StringUtil.isEmpty(initList.get(1))) {
            signKeyEt.setText(initList.get(1));
        }
        if (initList.size() >= 3 && !StringUtil.isEmpty(initList.get(2))) {
            packetIdEt.setText(initList.get(2));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(enterBtn)) {
            String appId = appIdEt.getText().toString().trim();
            String signKey = signKeyEt.getText().toString().trim();
            String packetId = packetIdEt.getText().toString().trim();
            // The values are checked after trimming, so a field holding only spaces counts as
            // empty and blocks entry.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(signKey) || TextUtils.isEmpty(packetId)) {
                showToast("参数不能为空");
                return;
            }

            // 记录本次使用的初始化参数以及debug模式
            saveStringToSP("APP_ID", appId);
            saveStringToSP("INIT_KEY", signKey);
            saveStringToSP("PACKET_ID", packetId);
            // The same DEBUG_MODE key is read by getRecordIsDebug on the next launch to pick the
            // environment button.
            saveBooleanToSP("DEBUG_MODE", debugMode == DEBUG_MODE_TEST);

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(MainActivity.KEY_APP_ID, appId);
            intent.putExtra(MainActivity.KEY_INIT_KEY, signKey);
            intent.putExtra(MainActivity.KEY_PACKET_ID, packetId);
            // The int code is passed here, not the boolean that was saved.
            intent.putExtra(MainActivity.KEY_DEBUG_MODE, debugMode);
            startActivity(intent);
            // Finishing removes this screen, so MainActivity does not return to it.
            finish();
        } else if (v.equals(logBtn)) {
        }
    }

    /**
     * The back key does nothing on this screen, because super is not called.
     */
    @Override
    public void onBackPressed() {
    }

    /** 记录信息获取 */
    private String getRecordAppId() {
        // The empty default lets initEvents treat a missing key as no record.
        return getStringFromSP("APP_ID", "");
    }

    private String getRecordSignKey() {
        return getStringFromSP("INIT_KEY", "");
    }

    private String getRecordPacketId() {
        return getStringFromSP("PACKET_ID", "");
    }

    private boolean getRecordIsDebug() {
        // If no mode has been saved, the default true means the test environment.
        return getBooleanFromSP("DEBUG_MODE", true);
    }

}
