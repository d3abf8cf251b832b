package com.netease.epay.sdk.base.view.listener;

public interface CreditDatePickListener {
    /** valid: as shown (MM/YY); validForServer: as sent (MMYY). */
    void onDateSet(String valid, String validForServer);
}
