/*
 * Concrete pay center activity. launchPayCenter starts it with a PayConfig, and every selected pay
 * type is shown in the single NPFragment. After the base setup, it rejects orders whose price is
 * not above zero. The fragment reads the selection and order back from the base activity.
 */
package com.belbevo.sdk.np;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.PayManager;
import com.belbevo.sdk.fragment.BaseFragment;
import com.belbevo.sdk.open.PayConfig;
import com.belbevo.sdk.util.NumberUtils;

/**
 * 支付界面
 */

public class NPActivity extends BaseNPActivity {
    public static void launchPayCenter(Context ctx, PayConfig payConfig) {
        Intent intent = new Intent(ctx, NPActivity.class);
        intent.putExtra(PAY_CONFIG_KEY, payConfig);
        AppHelper.startActivity(ctx, intent);
    }


    @Override
    protected String getCenterTitle() {
        return getString("belbevo_pay_center");
    }

    @Override
    protected String getDefaultFragmentTag() {
        return null;
    }

    @Override
    protected BaseFragment createFragment(String tag) {
        // The tag is ignored; NPFragment is the only page this activity creates.
        return new NPFragment();
    }

    @Override
    protected void showPayFragment() {
        // Always the same tag; the fragment reads the current selection itself from the host.
        BaseFragment fragment = getOrCreateFragment(NPFragment.PAGE_NAME);
        showFragment(fragment, false, false);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Checked after super, and also when super returned early to load pay types. A price such
        // as "0" or "-1" gives 0 or less and shows the error dialog. Its button fails the payment
        // with that message and finishes.
        if (NumberUtils.stringToFloat(payConfig.getPrice()) <= 0) {
            final String msg = getString("belbevo_price_error");
            showDialog(null, msg, getString("belbevo_sure"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PayManager.getInstance().failPay(msg);
                    finishSafely();
                }
            });
        }
    }
}
