/*
 * Host for web payment pages. launchWebPage packs the PayConfig, page type, title, URL, body,
 * result URL, order and HTTP method into the intent, and readArguments reads them back from the
 * intent or from saved state. createFragment copies everything except the type into a fragment
 * arguments bundle. The type picks both the fragment tag and the fragment class; only TYPE_AP is
 * handled, giving APFragment.
 */
package com.belbevo.sdk.np;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belbevo.sdk.activity.BaseFragmentActivity;
import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.fragment.BaseFragment;
import com.belbevo.sdk.open.PayConfig;

/**
 * WEB充值界面
 */

public class WPActivity extends BaseFragmentActivity {
    /**
     * Default when the intent carries no type extra.
     */
    public static final int TYPE_AP = 0; // 支付宝界面

    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";
    public static final String PARAM_KEY = "param";
    public static final String ON_RESULT_KEY = "onResult";
    public static final String ORDER_KEY = "order";
    public static final String METHOD_KEY = "method";
    public static final String CONFIG_KEY = "config";
    /**
     * Private, because only this class writes and reads the type; it is not passed on to the
     * fragment.
     */
    private static final String TYPE_KEY = "type";

    protected PayConfig payConfig;
    protected int type;
    protected String title;
    protected String url;
    protected String param;
    protected String onResultUrl;
    protected String order;
    protected String method;

    public static void launchWebPage(Context ctx, PayConfig payConfig, int type, String title, String url, String param, String onResult, String order, String method) {
        Intent intent = new Intent(ctx, WPActivity.class);
        intent.putExtra(CONFIG_KEY, payConfig);
        intent.putExtra(TYPE_KEY, type);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(PARAM_KEY, param);
        intent.putExtra(ON_RESULT_KEY, onResult);
        intent.putExtra(ORDER_KEY, order);
        intent.putExtra(METHOD_KEY, method);
        AppHelper.startActivity(ctx, intent);
    }

    /**
     * Saved state first so the values survive recreation; the intent is only read on first launch.
     */
    @Override
    protected void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            payConfig = (PayConfig) savedInstanceState.getSerializable(CONFIG_KEY);
            type = savedInstanceState.getInt(TYPE_KEY);
            title = savedInstanceState.getString(TITLE_KEY);
            url = savedInstanceState.getString(URL_KEY);
            param = savedInstanceState.getString(PARAM_KEY);
            onResultUrl = savedInstanceState.getString(ON_RESULT_KEY);
            order = savedInstanceState.getString(ORDER_KEY);
            method = savedInstanceState.getString(METHOD_KEY);
        } else {
            payConfig = (PayConfig) getIntent().getSerializableExtra(CONFIG_KEY);
            // A missing type falls back to TYPE_AP.
            type = getIntent().getIntExtra(TYPE_KEY, TYPE_AP);
            title = getIntent().getStringExtra(TITLE_KEY);
            url = getIntent().getStringExtra(URL_KEY);
            param = getIntent().getStringExtra(PARAM_KEY);
            onResultUrl = getIntent().getStringExtra(ON_RESULT_KEY);
            order = getIntent().getStringExtra(ORDER_KEY);
            method = getIntent().getStringExtra(METHOD_KEY);
        }
    }

    /**
     * No views of its own; the page lives in the fragment placed in belbevo_container.
     */
    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes every value readArguments expects, under the same keys.
        outState.putSerializable(CONFIG_KEY, payConfig);
        outState.putInt(TYPE_KEY, type);
        outState.putString(TITLE_KEY, title);
        outState.putString(URL_KEY, url);
        outState.putString(PARAM_KEY, param);
        outState.putString(ON_RESULT_KEY, onResultUrl);
        outState.putString(ORDER_KEY, order);
        outState.putString(METHOD_KEY, method);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getLayoutResName() {
        return "belbevo_activity_common_web";
    }

    @Override
    protected String getDefaultFragmentTag() {
        // The tag is derived from type by the same switch logic as createFragmentForType, so a tag
        // and the fragment created for it always correspond.
        return getFragmentTagForType(type);
    }

    @Override
    protected String getContainerResName() {
        return "belbevo_container";
    }

    @Override
    protected BaseFragment createFragment(String tag) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(CONFIG_KEY, payConfig);
        bundle.putString(URL_KEY, url);
        bundle.putString(TITLE_KEY, title);
        bundle.putString(PARAM_KEY, param);
        bundle.putString(ON_RESULT_KEY, onResultUrl);
        bundle.putString(ORDER_KEY, order);
        bundle.putString(METHOD_KEY, method);
        // The arguments use the same key strings BaseWPFragment.initData reads, such as "url",
        // "onResult" and "config".
        BaseFragment target = createFragmentForType(type);
        target.setArguments(bundle);
        return target;
    }


    protected String getFragmentTagForType(int type) {
        switch (type) {
            case TYPE_AP:
                return APFragment.PAGE_NAME;
        }
        // Any type other than TYPE_AP yields null here, and also in createFragmentForType.
        return null;
    }

    protected BaseFragment createFragmentForType(int type) {
        switch (type) {
            case TYPE_AP:
                return new APFragment();
        }
        return null;
    }
}
