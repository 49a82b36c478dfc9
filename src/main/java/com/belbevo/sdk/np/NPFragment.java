/*
 * Pay confirmation screen. It shows the price, product quantity text, pay description and customer
 * service phone, with parts highlighted. On submit it asks the server for a PayOrder for the
 * chosen pay type and hands it to payWithChannel. If the server says authorization is needed, it
 * runs the auth flow, resubmitting on success or cancelling otherwise; other errors show a dialog
 * and report failure. refreshPayInfo runs on setup and again from the base class whenever the
 * fragment is reshown.
 */
package com.belbevo.sdk.np;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belbevo.sdk.api.ApiRequests;
import com.belbevo.sdk.bean.PayChannelInfo;
import com.belbevo.sdk.bean.PayOrder;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.ErrorMessages;
import com.belbevo.sdk.core.FcmHeartbeatManager;
import com.belbevo.sdk.core.PayManager;
import com.belbevo.sdk.channel.AuthResult;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.util.ClickGuard;
import com.belbevo.sdk.util.DensityUtils;
import com.belbevo.sdk.util.StringUtils;

/**
 * 充值界面
 */

public class NPFragment extends BaseNPFragment implements View.OnClickListener {
    public static final String PAGE_NAME = "NPFragment";
    private static final String TAG = NPFragment.class.getSimpleName();
    private TextView needPayView;
    private TextView priceView;
    private TextView descView;
    private TextView customServiceView;
    private Button submitButton;
    private TextView countView;

    // 商品
    private String productDesc;

    @Override
    public String getFragmentName() {
        return PAGE_NAME;
    }

    @Override
    protected String getLayoutResName() {
        return "belbevo_fragment_op";
    }

    @Override
    protected void initPayInfo() {
        // The base sets payConfig, selectedPayType and payDesc first.
        super.initPayInfo();
        productDesc = getHostActivity().getProductDesc();
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        priceView = findViewIn(root, "belbevo_price_tv");
        needPayView = findViewIn(root, "belbevo_need_pay_tv");
        countView = findViewIn(root, "belbevo_count_tv");
        descView = findViewIn(root, "belbevo_desc_tv");
        customServiceView = findViewIn(root, "belbevo_custom_service_tv");
        submitButton = findViewIn(root, "belbevo_submit_btn");
        // Only the submit button gets this listener.
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        customServiceView.setText(getStringFormatted(
                "belbevo_custom_service_phone",
                ConfigManager.getInstance().getInitData(activity).getCustomServicePhone()));
        refreshPayInfo();
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped, so one burst of taps cannot start two order requests.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (v.equals(submitButton)) {
            submitPay();
        }
    }

    /**
     * 向服务器申请确认购买，并真正的进行充值
     */
    protected void submitPay() {
        showLoading();
        // Built before the request, so it captures the pay type selected at tap time even if the
        // selection changes while loading.
        final PayChannelInfo config = createNativeConfig();
        ApiRequests.pay(payConfig, getPayType().getTypeId(), new Callback() {
            @Override
            public void onSuccess(Object o) {
                // Unchecked cast; the callback is expected to deliver a PayOrder.
                onPayOrder((PayOrder) o);
            }

            public void onPayOrder(PayOrder data) {
                hideLoading();
                payWithChannel(config, data);
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                // Auth-required errors go to FcmHeartbeatManager with the server message. A
                // non-null AuthResult reruns submitPay from the start, with a fresh config and
                // loading indicator. A null result cancels the payment and closes.
                if (ErrorMessages.isAuthRequired(error)) {
                    FcmHeartbeatManager.getInstance().requestAuth(error.getMsg(), new SimpleCallback() {
                        @Override
                        public void callback(Object o) {
                            onAuthResult((AuthResult) o);
                        }

                        public void onAuthResult(AuthResult result) {
                            if (result != null) {
                                // 再次申请购买
                                submitPay();
                            } else {
                                PayManager.getInstance().cancelPay();
                                finishActivity();
                            }
                        }
                    });
                } else {
                    // Other errors show a dialog with a default fail text. The message it hands
                    // back is reported as the failure reason before closing.
                    ErrorMessages.showErrorDialog(activity, error, getString("belbevo_error_tip_pay_fail"), null, new SimpleCallback() {
                        @Override
                        public void callback(Object o) {
                            onErrorMessage((String) o);
                        }

                        public void onErrorMessage(String msg) {
                            PayManager.getInstance().failPay(msg);
                            finishActivity();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected PayChannelInfo createNativeConfig() {
        PayChannelInfo config = new PayChannelInfo();
        config.setPayType(getPayType());
        config.setPayConfig(payConfig);
        return config;
    }

    @Override
    protected void refreshPayInfo() {
        // The price is formatted with belbevo_price_tip, and the amount inside it is drawn bold,
        // at 48dp, in the main color.
        needPayView.setText(buildStyledSpannable(getStringFormatted("belbevo_price_tip", payConfig.getPrice()), payConfig.getPrice(), "belbevo_color_main"));
        String priceStr = getStringFormatted("belbevo_price_tip", payConfig.getPrice());
        // Here the whole formatted price string is the highlighted part inside the info line, in
        // the main color but at normal weight and size.
        priceView.setText(buildSpannable(getStringFormatted("belbevo_pay_info_price", priceStr), priceStr, "belbevo_color_main"));
        countView.setText(buildSpannable(getStringFormatted("belbevo_pay_info_count", productDesc), productDesc, "belbevo_black_48464c"));
        descView.setText(buildSpannable(getStringFormatted("belbevo_pay_info_desc", payDesc), payDesc, "belbevo_black_48464c"));
    }

    private Spannable buildSpannable(String all, String content, String textColorResName) {
        return StringUtils.highlight(all, content, getColor(textColorResName));
    }

    private Spannable buildStyledSpannable(String all, String content, String textColorResName) {
        Spannable spannable = buildSpannable(all, content, textColorResName);
        // Both extra spans cover the range found by indexOf. For all "Pay 10" and content "10",
        // indexOf gives 4, so the spans cover 4 to 6. Only the first occurrence is styled.
        spannable.setSpan(new StyleSpan(Typeface.BOLD),
                all.indexOf(content),
                all.indexOf(content) + content.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // dp2px converts 48dp to pixels for this screen, and the one-argument AbsoluteSizeSpan
        // takes its size in pixels.
        spannable.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(activity, 48)),
                all.indexOf(content),
                all.indexOf(content) + content.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }


    @Override
    protected String getLogTag() {
        return TAG;
    }
}
