/*
 * Holds the card details gathered while adding a bank card. Concrete presenters supply SMS-code
 * handling and submission. Those details can be refilled from a saved Bundle so they survive
 * recreation.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;

import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.SendSmsButton;

public abstract class BaseAddCardPresenter implements SendSmsButton.ISendSmsListener {

    SdkActivity activity;
    AddCardFragment fragment;

    public String bankId;
    public String cardNumber;
    public String phone;
    public String certNum;
    public String accountName;
    public String creditExpire;
    public String cvv2;
    public String quickPayId;
    public String chargeId;
    public AddCardInfo.Amount amount;
    public String smsAttach;


    public BaseAddCardPresenter(AddCardFragment addCardFragment) {
        this.fragment = addCardFragment;
        // The fragment must already be attached to an SdkActivity when the presenter is built;
        // otherwise this is null or the cast throws.
        activity = (SdkActivity) addCardFragment.getActivity();
    }

    public abstract void onSmsCodeReceived(String smsCode);

    public abstract void submit();

    public void restoreState(Bundle savedInstanceState) {
        // A null bundle means nothing was saved, so the current field values are kept.
        if (savedInstanceState == null) {
            return;
        }
        // Bundle.getString returns null for an absent key, so any key missing from the bundle
        // clears that field.
        bankId = savedInstanceState.getString("addcard_bank_id");
        cardNumber = savedInstanceState.getString("addcard_card_number");
        phone = savedInstanceState.getString("addcard_phone");
        // This key has a different prefix from the others, so the saving side must write exactly
        // this key.
        certNum = savedInstanceState.getString("forget_pwdsms_certNum");
        accountName = savedInstanceState.getString("addcard_account_name");
        creditExpire = savedInstanceState.getString("addcard_creditExpire");
        cvv2 = savedInstanceState.getString("addcard_cvv2");
        quickPayId = savedInstanceState.getString("addcard_quickPayId");
        chargeId = savedInstanceState.getString("addcard_chargeId");
        smsAttach = savedInstanceState.getString("addcard_sms_attach");
        // The amount is read as a Parcelable and becomes null if it was not saved.
        amount = (AddCardInfo.Amount) savedInstanceState.getParcelable("pay_order_amount");
    }
}
