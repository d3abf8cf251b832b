package com.netease.epay.sdk.card.addcard;

import com.netease.epay.sdk.card.ui.AddCardSmsFragment;

/**
 * SMS code page of verifying a bound card (mode 3): the same code and signing, for the card's
 * quickPayId.
 */
public class VerifyCardSmsPresenter extends AddCardSmsPresenter {
    public VerifyCardSmsPresenter(AddCardSmsFragment smsFragment) {
        super(smsFragment);
    }
}
