/*
 * Presenter of the card details page. It reads the card number, bank, type, account name and
 * supported banks from the fragment's arguments, switches bank and card type when the user picks
 * another bank, and on next passes what was entered to the SMS code page. A bank change asks the
 * fragment for that bank's pay-gate info, and onPayGateLoaded rebuilds the rows for the new bank
 * and type.
 */
package com.netease.epay.sdk.card.addcard;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.ui.ChooseCardBankFragment;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.view.bankinput.InputItem;
import com.netease.epay.sdk.card.ui.AddCardInfoFragment;
import com.netease.epay.sdk.card.ui.AddCardSmsFragment;

import java.util.List;

/**
 * Card details page: builds the form for the card's bank and type, lets the user correct the
 * bank, and goes on to the SMS code page with what was entered.
 */
public class DebitCardPresenter implements AddCardInfoFragment.AddCardInfoListener {
    protected final AddCardInfoFragment fragment;
    protected final FragmentActivity activity;
    private final String cardNumber;
    private final String accountName;
    /**
     * Kept as JSON text so the bank chooser page gets it unchanged.
     */
    private final String supportBanks;
    private boolean isCredit;
    private String bankId;
    private String bankName;
    /**
     * The expiry in the server's MMYY form, set by onValidDateChosen; null until a date is chosen.
     */
    private String creditExpire;

    public DebitCardPresenter(AddCardInfoFragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        Bundle args = fragment.getArguments();
        isCredit = args.getBoolean(BaseConstants.INTENT_ADDCARD_IS_CREDIT);
        bankId = args.getString(BaseConstants.INTENT_ADDCARD_BANK_ID);
        cardNumber = args.getString(BaseConstants.INTENT_ADDCARD_CARD_NUMBER);
        accountName = args.getString(BaseConstants.INTENT_ADDCARD_ACCOUNTNAME);
        supportBanks = args.getString(BaseConstants.INTENT_ADDCARD_SUPPORT_BANKS);
        // Without the argument, bankName stays null. If several entries share the bank id, the
        // last one's name wins.
        List<SupportBanks> banks = supportBanks == null ? null
                : new Gson().<List<SupportBanks>>fromJson(supportBanks, new TypeToken<List<SupportBanks>>() {}.getType());
        if (banks != null) {
            for (SupportBanks bank : banks) {
                if (TextUtils.equals(bank.bankId, bankId)) {
                    bankName = bank.bankName;
                }
            }
        }
    }

    @Override
    public boolean isCreditCard() {
        return isCredit;
    }

    @Override
    public void onBankChanged(SupportBanks bank) {
        // The card type follows the chosen bank, so picking a credit entry turns on the expiry
        // check and sends CVV2.
        isCredit = BaseConstants.CARD_TYPE_CREDIT.equals(bank.cardType);
        bankId = bank.bankId;
        bankName = bank.bankName;
        fragment.requestPayGateInfo(bankId);
    }

    @Override
    public void onBankSelectClicked() {
        ((FragmentLayoutActivity) activity).setContentFragment(ChooseCardBankFragment.getInstance_ChooseMode(supportBanks, bankName));
    }

    /**
     * Row types follow InputItem: 2 is the ID number, 4 the holder's name, 5 the CVV2. The name
     * falls back to the account name only when the form has no name row; an empty name row sends
     * an empty string. Expiry and CVV2 are passed only for credit cards.
     */
    @Override
    public void onNextClicked() {
        // The next button is re-enabled before any check, so a failed check leaves it usable.
        fragment.setNextEnabled(true);
        String name = content(4);
        String cvv2 = content(5);
        // A credit card without a chosen expiry stays on this page with a toast.
        if (isCredit && TextUtils.isEmpty(creditExpire)) {
            com.netease.epay.sdk.base.util.ToastUtil.show(activity, "请选择有效期");
            return;
        }
        ((FragmentLayoutActivity) activity).setContentFragment(AddCardSmsFragment.newInstance(2, bankId, cardNumber,
                fragment.phoneInputLayout.getContent(), content(2), name != null ? name : accountName,
                isCredit ? creditExpire : null, isCredit ? cvv2 : null, null, null, null, false));
    }

    private String content(int type) {
        InputItem item = fragment.getInputLayout().getItem(type);
        // Null when the form has no row of that type.
        return item == null ? null : item.getContent();
    }

    @Override
    public void onPayGateLoaded() {
        fragment.refreshInputItems(isCredit, bankId, bankName);
    }

    @Override
    public void onValidDateChosen(String validForServer) {
        creditExpire = validForServer;
    }
}
