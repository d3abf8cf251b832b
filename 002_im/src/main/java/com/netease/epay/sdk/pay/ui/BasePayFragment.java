package com.netease.epay.sdk.pay.ui;

import android.content.DialogInterface;

import com.netease.epay.sdk.base.ui.SdkFragment;

/**
 * A page of the cashier; cancelling it (back key) leaves the cashier.
 */
public abstract class BasePayFragment extends SdkFragment {

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).abortPay();
        }
    }
}
