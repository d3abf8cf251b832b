/*
 * Adds a server check in front of the inherited add-card step. When a bank id is present, it posts
 * that id to judge_bank_allow_Upgrade.htm and runs the base checkUpgradeAndProceed only if the
 * bank allows upgrading. Otherwise it shows the server's message in a dialog and continues from
 * the dialog callback only when signing is allowed. The next control is off while the request is
 * pending.
 */
package com.netease.epay.sdk.card.addcard;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.model.UpgradeIdentityData;
import com.netease.epay.sdk.card.ui.AddCardNumFragment;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class UpgradeCheckPresenter extends AddCardBasePresenter {
    /**
     * Copied from the last refused response so the dialog callback, which fires later, can decide
     * whether to continue; each newer refusal overwrites it.
     */
    private boolean allowSign;
    public UpgradeCheckPresenter(AddCardNumFragment addCardFragment) {
        super(addCardFragment);
    }


    @Override
    protected void checkUpgradeAndProceed(final boolean needCvv2, final String bankId, final String cardNumber, final String phone) {
        if (!TextUtils.isEmpty(bankId)) {
            // Turned off while the check is pending; onResponseArrived turns it back on.
            callback.setNextEnabled(false);
            JSONObject object = new JsonBuilder().build();
            LogicUtil.jsonPut(object, "bankId", bankId);
            HttpClient.startRequest("judge_bank_allow_Upgrade.htm", object, false, activity, new NetCallback() {

                @Override
                public void success(FragmentActivity activity, Object data) {
                    handleUpgradeData(activity, (UpgradeIdentityData) data);
                }

                private void handleUpgradeData(FragmentActivity activity, UpgradeIdentityData data) {
                    // An allowed upgrade goes straight to the inherited step with the same four
                    // arguments, and no dialog is shown.
                    if (data.isAllowUpgrade) {
                        UpgradeCheckPresenter.super.checkUpgradeAndProceed(needCvv2, bankId, cardNumber, phone);
                    } else {
                        allowSign = data.isAllowSign;
                        OnlyMessageFragment.getInstance("code", data.unSupportDesc, new OnlyMessageFragment.IOnlyMessageCallback() {
                            @Override
                            public void callback(String source, String data) {
                                // Closing the dialog continues only for banks that allow signing;
                                // otherwise nothing further is started from here.
                                if (allowSign) {

                                    UpgradeCheckPresenter.super.checkUpgradeAndProceed(needCvv2, bankId, cardNumber, phone);
                                }
                            }
                        }).show(UpgradeCheckPresenter.this.activity.getSupportFragmentManager(), "WarningFragment");

                    }
                }

                @Override
                public void onResponseArrived() {
                    callback.setNextEnabled(true);
                }
            });
        } else {
            // No bank id means there is nothing to ask the server, so the base step runs at once
            // without a request or a change to the next control.
            super.checkUpgradeAndProceed(needCvv2, bankId, cardNumber, phone);
        }
    }



}
