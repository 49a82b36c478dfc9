/*
 * Hosts the pay-type chooser. It reads the PayConfig from the launching intent or saved state and
 * lists the pay types cached in ConfigManager, fetching them from the server when that cache is
 * empty. Whenever a type is selected, it swaps in the subclass's payment fragment, which reads the
 * order back through getPayConfig, getProductDesc and getSelectedPayType. Every way out (back key,
 * either title button, the load-error dialog) goes through a dialog that reports cancel or failure
 * to PayManager before finishing. onActivityResult forwards results to PayManager together with
 * the current payConfig.
 */
package com.belbevo.sdk.np;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belbevo.sdk.api.ApiRequests;
import com.belbevo.sdk.activity.BaseFragmentActivity;
import com.belbevo.sdk.bean.PayType;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.PayManager;
import com.belbevo.sdk.fragment.BaseFragment;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.open.PayConfig;
import com.belbevo.sdk.ui.adapter.PayTypeAdapter;
import com.belbevo.sdk.ui.view.TitleBar;
import com.belbevo.sdk.util.Logger;

import java.util.List;

/**
 * 支付界面
 */

public abstract class BaseNPActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, TitleBar.TitleBarListener {
    protected static final String PAY_CONFIG_KEY = "PayConfig";
    protected static final String POSITION_KEY = "Position";
    private static final String TAG = BaseNPActivity.class.getSimpleName();
    private TitleBar titleBar;

    // 商品
    protected PayConfig payConfig;
    protected String productDesc;

    private ListView listView;
    protected PayTypeAdapter adapter;

    // 支持的列表
    protected List<PayType> payTypes;
    protected int selectedPosition;

    @Override
    protected String getLayoutResName() {
        return "belbevo_activity_op";
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        // Taken from the global cache on every creation, including recreation, so the list is
        // never stored in the bundle. It may be null or empty, which initListeners checks for.
        payTypes = ConfigManager.getInstance().getGlobalData(this).getPayTypes();

        // Saved state wins over the intent so the selected row and the order survive recreation. A
        // fresh launch always starts on the first pay type.
        if (savedInstanceState != null) {
            payConfig = (PayConfig) savedInstanceState.getSerializable(PAY_CONFIG_KEY);
            selectedPosition = savedInstanceState.getInt(POSITION_KEY);
        } else {
            selectedPosition = 0;
            payConfig = (PayConfig) getIntent().getSerializableExtra(PAY_CONFIG_KEY);
        }

        // productDesc stays null when no PayConfig arrived.
        if (payConfig != null) {
            // 商品名称
            productDesc = PayManager.formatProductName(payConfig.getProductName(), payConfig.getQuantity());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written under the same keys that readArguments reads back.
        outState.putInt(POSITION_KEY, selectedPosition);
        outState.putSerializable(PAY_CONFIG_KEY, payConfig);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews() {
        titleBar = findViewByName("belbevo_title_bar");
        titleBar.init(this, this);
        // The left button is hidden. The close icon on the right leads to exit through
        // onRightClick.
        titleBar.setLeftVisible(false).setCenterText(getCenterTitle()).setRightIcon("belbevo_title_close");

        listView = findViewByName("belbevo_list_view");
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Without pay types, the list and fragment are deferred. handlePayTypes calls back into
        // initListeners once data arrives, so this method can run twice, the first time returning
        // early.
        if (!hasPayTypes()) {
            loadPayTypes();
            return;
        }
        adapter = new PayTypeAdapter(this, payTypes, selectedPosition);
        listView.setAdapter(adapter);
        showPayFragment();
    }

    protected void loadPayTypes() {
        showLoading();
        ApiRequests.queryPayTypes(new Callback() {
            @Override
            public void onSuccess(Object o) {
                // Unchecked cast; the callback is expected to deliver a List<PayType>.
                handlePayTypes((List<PayType>) o);
            }

            public void handlePayTypes(List<PayType> data) {
                hideLoading();
                // Replaces the field so hasPayTypes and the adapter see the server list. An empty
                // or null list is handled the same way as a request error.
                payTypes = data;
                if (hasPayTypes()) {
                    initListeners();
                } else {
                    showLoadError(null);
                }
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                showLoadError(error);
            }
        });
    }

    private void showLoadError(ExError error) {
        // A null error, which comes from an empty server list, gets a fixed code in the message
        // instead of a server code.
        final String msg = getStringFormatted("belbevo_get_pay_list_error_tip", error == null ? -100014 : error.getCode());
        showTwoButtonDialog(msg, getString("belbevo_exit"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit reports the formatted message as the failure reason before closing.
                        // Retry reruns loadPayTypes, which shows loading again.
                        PayManager.getInstance().failPay(msg);
                        dialog.dismiss();
                        finishSafely();
                    }
                }, getString("belbevo_retry"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadPayTypes();
                        dialog.dismiss();
                    }
                });
    }

    protected boolean hasPayTypes() {
        return payTypes != null && !payTypes.isEmpty();
    }

    @Override
    protected String getContainerResName() {
        return "belbevo_container";
    }

    @Override
    protected abstract BaseFragment createFragment(String tag);

    @Override
    protected abstract String getDefaultFragmentTag();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after super so that results of external pay flows, such as those opened by
        // launchPayWithParams, reach PayManager together with the current order.
        PayManager.getInstance().onPayActivityResult(this, requestCode, resultCode, data, payConfig);
    }

    /**
     * 确认后退出全部支付功能
     */
    protected void exit() {
        showFullDialog(getString("belbevo_exit_pay"),
                getString("belbevo_exit_pay_msg"),
                getString("belbevo_exit_pay_negative"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel path: PayManager is told the payment was cancelled, then the
                        // activity finishes. The other button only closes the dialog and keeps the
                        // user here.
                        PayManager.getInstance().cancelPay();
                        dialog.dismiss();
                        finishSafely();
                    }
                },
                getString("belbevo_exit_pay_positive"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it always asks first.
        exit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(TAG, "onItemClick: " + position);
        // Stored before showing the fragment, because the fragment reads getSelectedPayType, which
        // looks up selectedPosition.
        selectedPosition = position;
        adapter.selectItem(position);
        showPayFragment();
    }

    protected abstract String getCenterTitle();

    public PayType getSelectedPayType() {
        // Needs adapter, which is only created in initListeners once pay types exist.
        return adapter.getPayType(selectedPosition);
    }

    protected abstract void showPayFragment();

    public PayConfig getPayConfig() {
        return payConfig;
    }

    public String getProductDesc() {
        return productDesc;
    }

    @Override
    public void onLeftClick() {
        exit();
    }

    @Override
    public void onRightClick() {
        exit();
    }
}
