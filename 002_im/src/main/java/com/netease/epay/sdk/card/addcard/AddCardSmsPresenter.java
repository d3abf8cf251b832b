/*
 * Presenter of the SMS code page when adding a card. submit (also run by sendSms) sends the card
 * details and keeps the returned chargeId and smsAttach. handleSmsCode sends the same details with
 * those two values and the code; on success it stores the new card's quickPayId in the controller
 * and ends the flow with code "000000". A failed sign shows the server's message and clears the
 * input. The card fields come from BaseCardPresenter.
 */
package com.netease.epay.sdk.card.addcard;

import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.model.SignAuthCode;
import com.netease.epay.sdk.card.ui.AddCardSmsFragment;

import org.json.JSONObject;

/**
 * SMS code page of adding a card: submit has the bank send the code for the card; the code signs
 * the card to the wallet and the flow ends with its quickPayId.
 */
public class AddCardSmsPresenter extends BaseCardPresenter {

    public AddCardSmsPresenter(AddCardSmsFragment smsFragment) {
        super(smsFragment);
    }

    /**
     * Built fresh for each request from the controller's base parameters; any field left null is
     * omitted, since org.json drops keys put with null.
     */
    private JSONObject cardParams() {
        JSONObject params = AddOrVerifyCardController.getInstance().build();
        LogicUtil.jsonPut(params, "bankId", bankId);
        LogicUtil.jsonPut(params, "cardNumber", cardNumber);
        LogicUtil.jsonPut(params, "mobile", phone);
        LogicUtil.jsonPut(params, "certNum", certNum);
        LogicUtil.jsonPut(params, "accountName", accountName);
        LogicUtil.jsonPut(params, "creditExpire", creditExpire);
        LogicUtil.jsonPut(params, "cvv2", cvv2);
        LogicUtil.jsonPut(params, "quickPayId", quickPayId);
        return params;
    }

    @Override
    public void submit() {
        HttpClient.startRequest(BaseConstants.signCardSmsUrl, cardParams(), false, activity, new NetCallback() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                // Kept for handleSmsCode. If the code is sent before this request succeeds, both
                // go with whatever they held before.
                chargeId = ((SignAuthCode) o).chargeId;
                smsAttach = ((SignAuthCode) o).smsAttach;
                ToastUtil.show(activity, "验证码已发送");
            }
        });
    }

    @Override
    public void sendSms() {
        // Asking for a new code repeats the same request, which replaces chargeId and smsAttach.
        submit();
    }

    @Override
    public void handleSmsCode(String smsCode) {
        JSONObject params = cardParams();
        LogicUtil.jsonPut(params, "chargeId", chargeId);
        LogicUtil.jsonPut(params, "smsAttach", smsAttach);
        LogicUtil.jsonPut(params, "authCode", smsCode);
        HttpClient.startRequest(BaseConstants.signCardUrl, params, true, activity, new NetCallback() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                AddOrVerifyCardController controller = AddOrVerifyCardController.getInstance();
                // Must be set before handleEvent, which reads it to build the result.
                controller.quickPayId = ((Card) o).getBankQuickPayId();
                controller.handleEvent(new BaseEvent("000000", null, activity));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Shows the server's message and empties the code input so the user can type the
                // code again.
                ToastUtil.show(activity, response.retdesc);
                fragment.clearInput();
                return true;
            }
        });
    }
}
