/*
 * Base for the second-level pay screens. It reads the order, product text and selected pay type
 * from the hosting BaseNPActivity, and rereads them each time the fragment becomes visible again.
 * It dispatches a server-issued PayOrder to a launch path chosen by the pay type's channel.
 * Subclasses build the PayChannelInfo and redraw their views in refreshPayInfo.
 */
package com.belbevo.sdk.np;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.belbevo.sdk.bean.PayChannelInfo;
import com.belbevo.sdk.bean.PayOrder;
import com.belbevo.sdk.bean.PayType;
import com.belbevo.sdk.core.PayManager;
import com.belbevo.sdk.fragment.BaseFragment;
import com.belbevo.sdk.open.PayConfig;

/**
 * 充值的二级界面
 */

public abstract class BaseNPFragment extends BaseFragment {
    // 商品
    protected PayConfig payConfig;
    protected String payDesc;

    // 选择的支付方式
    protected PayType selectedPayType;

    protected BaseNPActivity getHostActivity() {
        // Unchecked cast; valid only when the fragment lives in a BaseNPActivity.
        return (BaseNPActivity) activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initPayInfo();
    }

    protected void initPayInfo() {
        payConfig = getHostActivity().getPayConfig();
        selectedPayType = getHostActivity().getSelectedPayType();
        // payConfig must be non-null here, since getPrice is called on it.
        payDesc = getStringFormatted("belbevo_pay_desc", payConfig.getPrice(), getHostActivity().getProductDesc());
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
    }

    protected abstract PayChannelInfo createNativeConfig();

    protected abstract void refreshPayInfo();

    @Override
    public void handleBackPressed() {
    }

    protected abstract String getLogTag();

    @Override
    protected abstract void initViews(View root, Bundle savedInstanceState);

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, the selected type may have changed since the last showing, so the
        // info is reread before the views are redrawn.
        if (!hidden) {
            initPayInfo();
            refreshPayInfo();
        }
    }

    protected PayType getPayType() {
        return getHostActivity().getSelectedPayType();
    }

    /**
     * 根据渠道ID进行充值操作
     */
    protected void payWithChannel(PayChannelInfo nativePayConfig, PayOrder data) {
        // Channel 1 goes to the in-app web pay through startWebPay. Channels 34, 36 and 38 open
        // the order's params for a result under REQUEST_PAY. Any other channel fails the payment
        // with no message and closes the activity.
        switch (nativePayConfig.getPayType().getChannel()) {
            case 1:
                payNative(nativePayConfig, data);
                break;
            case 34:
            case 36:
            case 38:
                launchPayWithParams(data);
                break;
            default:
                PayManager.getInstance().failPay(null);
                finishActivity();
                break;
        }
    }

    protected void launchPayWithParams(final PayOrder data) {
        // The result comes back through the host's onActivityResult, which forwards it to
        // PayManager.
        PayManager.getInstance().openUrlForResult(activity, data.getParams(), PayManager.REQUEST_PAY);
    }

    protected void payNative(final PayChannelInfo nativePayConfig, final PayOrder data) {
        // Always uses type 0.
        payWithType(0, nativePayConfig, data);
    }

    protected void payWithType(int type, final PayChannelInfo nativePayConfig, final PayOrder data) {
        PayManager.getInstance().startWebPay(activity, type, nativePayConfig, data);
        // The activity is finished right after handing off, so this screen does not stay under the
        // web pay.
        finishActivity();
    }

    protected void showErrorDialog(final String msg) {
        showDialogWithButton(msg, getString("belbevo_close"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Failure is reported only after the user closes the dialog.
                PayManager.getInstance().failPay(msg);
                finishActivity();
            }
        });
    }
}
