/*
 * Base for presenters of the add-card SMS screen. It holds the fragment, its host activity and
 * public fields for the card details, phone and ids that the flow carries. restoreFromBundle
 * refills those fields from saved state. Subclasses supply submit and handleSmsCode.
 */
package com.netease.epay.sdk.card.addcard;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.card.ui.AddCardSmsFragment;

public abstract class BaseCardPresenter implements SendSmsButton.ISendSmsListener {

    AddCardSmsFragment fragment;
    SdkActivity activity;

    public BaseCardPresenter(AddCardSmsFragment smsFragment) {
        fragment = smsFragment;
        // The activity is read once, at construction, so the fragment should already be attached,
        // and its host must be an SdkActivity for the cast to succeed.
        activity = (SdkActivity) smsFragment.getActivity();
    }

    public String bankId;
    public String cardNumber;
    public String phone;
    public String certNum;
    public String creditExpire;
    public String cvv2;
    public String accountName;
    public String quickPayId;
    public String chargeId;
    public String smsAttach;

    public void restoreFromBundle(Bundle icicle) {
        // With a null bundle every field keeps its current value.
        if (icicle == null) return;
        bankId = icicle.getString("addcard_bank_id");
        cardNumber = icicle.getString("addcard_card_number");
        phone = icicle.getString("addcard_phone");
        // certNum is read under a key with a different prefix from the other fields, so saved
        // state must use that exact key.
        certNum = icicle.getString("forget_pwdsms_certNum");
        accountName = icicle.getString("addcard_account_name");
        creditExpire = icicle.getString("addcard_creditExpire");
        cvv2 = icicle.getString("addcard_cvv2");
        quickPayId = icicle.getString("addcard_quickPayId");
        chargeId = icicle.getString("addcard_chargeId");
        smsAttach = icicle.getString("addcard_sms_attach");
    }

    public abstract void submit();

    public abstract void handleSmsCode(String smsCode);

}
