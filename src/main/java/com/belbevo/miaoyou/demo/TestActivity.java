package com.belbevo.miaoyou.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.belbevo.sdk.BelbeVo;
import com.belbevo.sdk.open.InitConfig;
import com.belbevo.sdk.open.InitListener;
import com.belbevo.sdk.open.InitResult;

/**
 * Init-only activity: it initializes BelbeVo with fixed values and debug mode 1 and only logs the
 * outcome. It forwards no lifecycle callbacks to the SDK.
 */
public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    private void initData() {
        InitConfig config = new InitConfig("YOUR_APP_ID", "YOUR_INIT_KEY", "10000");
        config.setDebugMode(1);
        BelbeVo.getInstance().init(this, config, new InitListener() {
            @Override
            public void onSuccess(InitResult initResult) {
                Log.w("TAG", "初始化成功");
            }

            @Override
            public void onFail(String s) {
                Log.w("TAG", "初始化失败");
            }
        });
    }

    private void initView() {

    }
}
