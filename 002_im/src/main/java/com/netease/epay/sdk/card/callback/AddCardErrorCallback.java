/*
 * Carries a custom error code and the activity to the add-card controller, as AddCardActivity's
 * back does with USER_ABORT.
 */
package com.netease.epay.sdk.card.callback;

import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.ErrorCode;

/**
 * The add-card flow ends without a card.
 */
public class AddCardErrorCallback extends BaseEvent {
    public AddCardErrorCallback(ErrorCode.CUSTOM_CODE code, FragmentActivity activity) {
        super(code, activity);
    }
}
