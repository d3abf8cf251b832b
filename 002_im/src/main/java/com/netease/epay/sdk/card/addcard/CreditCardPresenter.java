package com.netease.epay.sdk.card.addcard;

import com.netease.epay.sdk.card.ui.AddCardInfoFragment;

/**
 * Card details page of the identity-upgrade flow (type 4); its form always asks the holder's name
 * and ID number (AddCardConfig.isAlwaysShowNameInputSecondPage).
 */
public class CreditCardPresenter extends DebitCardPresenter {
    public CreditCardPresenter(AddCardInfoFragment fragment) {
        super(fragment);
    }
}
