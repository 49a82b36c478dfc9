/*
 * Drives the SDK's own payment flow. startNativePay stores the game's PayListener and opens the
 * pay center, helper methods open external pay pages or the web pay screen, and cancelPay, failPay
 * and succeedPay hand results to SdkFacade together with that listener. openUrlForResult and
 * onPayActivityResult pair up when the caller passes REQUEST_PAY: an external app is launched for
 * a result, and its return is confirmed with a dialog before success is reported.
 * formatProductName builds a display name from a product name and a quantity.
 */
package com.belbevo.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belbevo.sdk.api.ApiRequests;
import com.belbevo.sdk.bean.PayChannelInfo;
import com.belbevo.sdk.bean.PayOrder;
import com.belbevo.sdk.np.NPActivity;
import com.belbevo.sdk.np.WPActivity;
import com.belbevo.sdk.open.PayConfig;
import com.belbevo.sdk.open.PayListener;
import com.belbevo.sdk.open.PayResult;
import com.belbevo.sdk.ui.view.SDKDialog;
import com.belbevo.sdk.util.ApkInstaller;
import com.belbevo.sdk.util.ResourceUtils;

/**
 * Singleton that holds the listener of the latest startNativePay. cancelPay, failPay and
 * succeedPay all report to that listener.
 */
public class PayManager {
    protected static final String TAG = PayManager.class.getSimpleName();

    private static volatile PayManager instance;

    private PayListener payListener;

    /**
     * onPayActivityResult checks for this request code; only results carrying it produce the
     * finish dialog.
     */
    public static final int REQUEST_PAY = 666;

    private PayManager() {

    }

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 查看支付功能是否启用
     * @return 是否启用
     */
    static boolean isPayEnabled() {
        // Reads the enableOwnPay flag from init data; syncPayState does nothing when it is off.
        return ConfigManager.getInstance().getInitData(AppHelper.getContext()).isEnableOwnPay();
    }

    /**
     * 同步支付列表
     */
    void syncPayState() {
        if (!isPayEnabled()) {

            return;
        }
        ApiRequests.queryPayTypes(null);
    }

    /**
     * 打开支付页面
     * @param act     上下文
     * @param config  支付带入的参数信息
     * @param listener 支付结果回调
     */
    void startNativePay(Activity act, PayConfig config,
                        PayListener listener) {
        // The listener is stored before the launch so that cancelPay, failPay or succeedPay can
        // reach it later; each call replaces the previous listener.
        this.payListener = listener;
        NPActivity.launchPayCenter(act, config);
    }

    public void openUrl(final Activity act, final String url) {
        if (act == null || act.isFinishing()) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // When no app can handle the URL, nothing happens and no result is reported.
        if (ApkInstaller.canHandleIntent(act, intent)) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    act.startActivity(intent);
                }
            });
        }
    }


    public void openUrlForResult(final Activity act, final String url, final int requestCode) {
        if (act == null || act.isFinishing()) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // When no app can handle the URL, a dialog with only a close button appears;
                // closing it reports a failure with a null message and finishes the activity.
                if (ApkInstaller.canHandleIntent(act, intent)) {
                    act.startActivityForResult(intent, requestCode);
                } else {
                    SDKDialog.showButtonDialog(act, ResourceUtils.getString(act, "belbevo_wechat_pay_fail"), ResourceUtils.getString(act, "belbevo_close"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            failPay(null);
                            act.finish();
                        }
                    });
                }
            }
        });
    }

    public void startWebPay(Context context, int defaultPayType, PayChannelInfo nativePayConfig, PayOrder payOrder) {
        // nativePayConfig supplies the pay config and the type name, and payOrder supplies the
        // URL, parameters, callback, order and method.
        WPActivity.launchWebPage(context, nativePayConfig.getPayConfig(),
                defaultPayType, nativePayConfig.getPayType().getTypeName(),
                payOrder.getUrl(), payOrder.getParams(), payOrder.getCallback(),
                payOrder.getOrder(), payOrder.getMethod());
    }

    public void onPayActivityResult(final Activity act, int requestCode, int resultCode, Intent data,final PayConfig config) {
        // Only the request code is tested, and resultCode and data are not read. The confirm
        // dialog therefore shows after any return with REQUEST_PAY, and confirming it reports
        // success built from config.
        if (requestCode == REQUEST_PAY) {
            SDKDialog.showConfirmDialog(act, ResourceUtils.getFormattedString(act,
                    "belbevo_pay_finished",
                    ConfigManager.getInstance().getInitData(act).getCustomServicePhone()),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            succeedPay(config);
                            act.finish();

                        }
                    });
        }
    }

    /**
     * 格式化商品名字
     * <p>
     * 1. 若商品名字是数字开头, 则数量为1时不必说明, 大于1时需要加上'数量x'
     * 2. 若商品名字不是数字开头, 则直接加上'数量'
     *
     * @param productName   商品名字
     * @param quantity      购买数量
     * @return              拼接后的商品名字
     */
    public static String formatProductName(String productName, long quantity) {
        //判断商品名字是否是数字开头
        if (startsWithDigits(productName)) {
            // For example, "100 Gems" with quantity 1 stays "100 Gems" and with quantity 3 becomes
            // "3x100 Gems". "Gems" with quantity 5 becomes "5Gems", with no separator, and
            // quantity 1 gives "1Gems".
            if (quantity == 1) {
                return productName;
            } else {
                return quantity + "x" + productName;
            }
        } else {
            return quantity + productName;
        }
    }

    /**
     * 判断字符串是否是数字开头
     */
    private static boolean startsWithDigits(String string) {
        // An empty name counts as not starting with a digit. matches() must cover the whole
        // string, and . does not match line terminators, so a digit-led name containing a newline
        // also returns false.
        if (string.isEmpty()) {
            return false;
        } else if (string.matches("^(\\d+)(.*)")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 支付取消
     *
     */
    public void cancelPay() {
        // These three methods forward to SdkFacade with the listener from the latest
        // startNativePay, which is null if startNativePay has never been called.
        SdkFacade.getInstance().callbackPayCancel(payListener);
    }

    /**
     * 支付失败
     *
     */
    public void failPay(String errMsg) {
        SdkFacade.getInstance().callbackPayFail(payListener, errMsg, true);
    }

    /**
     * 支付成功
     */
    public void succeedPay(PayConfig payConfig) {
        // Only the price, product ID and custom info are copied from the config into the result.
        PayResult result = new PayResult();
        result.setPrice(payConfig.getPrice());
        result.setProductId(payConfig.getProductId());
        result.setCustomInfo(payConfig.getCustomInfo());
        SdkFacade.getInstance().callbackPayFinish(payListener, result);
    }
}
