/*
 * Presenter of the card number page. submitCardNum sends the number with the flow's parameters,
 * keeps the returned CardInfo and then replaces the page with the card details page. On an
 * unhandled failure it only re-enables the next button so the user can retry, and release drops
 * the card info.
 */
package com.netease.epay.sdk.card.addcard;

import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.model.CardInfo;
import com.netease.epay.sdk.card.ui.AddCardInfoFragment;
import com.netease.epay.sdk.card.ui.AddCardNumFragment;

import org.json.JSONObject;

/**
 * First add-card page: asks the wallet which bank and type the card number is, then opens the
 * card details page.
 */
public class AddCardBasePresenter implements AddCardNumFragment.CardNumCallback {
    protected AddCardNumFragment callback;
    protected FragmentActivity activity;
    /**
     * Set by a successful card-number request and read by checkUpgradeAndProceed, so that method
     * must not run before it.
     */
    private CardInfo cardInfo;

    public AddCardBasePresenter(AddCardNumFragment addCardFragment) {
        callback = addCardFragment;
        // Taken once at construction, so the presenter must be made while the fragment is
        // attached.
        activity = addCardFragment.getActivity();
    }

    @Override
    public void submitCardNum(final String cardNum) {
        JSONObject params = AddOrVerifyCardController.getInstance().build();
        LogicUtil.jsonPut(params, "cardNumber", cardNum);
        HttpClient.startRequest(BaseConstants.addCardNumUrl, params, true, activity, new NetCallback() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                cardInfo = (CardInfo) o;
                // The bank id comes from the response, and the number is the one the user typed.
                checkUpgradeAndProceed(false, cardInfo.bankId, cardNum, null);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                callback.setNextEnabled(true);
            }
        });
    }

    /** Opens the card details page for the card. */
    protected void checkUpgradeAndProceed(boolean needCvv2, String bankId, String cardNumber, String phone) {
        callback.setNextEnabled(true);
        // isCredit is true only when the response's card type equals CARD_TYPE_CREDIT. The
        // supported banks go on as JSON text, which DebitCardPresenter parses back into a list.
        boolean isCredit = BaseConstants.CARD_TYPE_CREDIT.equals(cardInfo.cardType);
        ((FragmentLayoutActivity) activity).setContentFragment(AddCardInfoFragment.newInstance(isCredit, bankId,
                cardNumber, cardInfo.cardType, null, new Gson().toJson(cardInfo.supportBanks)));
    }

    @Override
    public void setNextButtonEnabled(boolean bool) {
        callback.setNextEnabled(bool);
    }

    @Override
    public void release() {
        cardInfo = null;
    }
}
