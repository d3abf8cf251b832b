/*
 * Runs the cashier flow. start resets PayData and requests the home data. onHomeData stores the
 * home data in PayData and BaseData, then either routes to the card flow first or picks the
 * requested card and opens PayingActivity. After a card is added, start runs again with that
 * card's quickPayId. Every end goes through deal, which forwards to a callback when one was given;
 * otherwise it resets PayData and ends the SDK session.
 */
package com.netease.epay.sdk.pay;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.model.HomeData;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONObject;

/**
 * The cashier flow ("pay"): loads the order's home data, chooses the pay method asked for (or has a
 * new card added first) and opens PayingActivity; the pages end it through deal.
 */
public class PayController extends BaseController {
    public String orderId;
    private String quickPayId;
    private boolean addCard;

    @Keep
    public PayController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        orderId = params.optString("orderId");
        // The null fallback keeps a missing quickPayId null rather than an empty string;
        // EpayHelper's null value leaves the key out.
        quickPayId = params.optString("quickPayId", null);
        addCard = params.optBoolean("addCard");
    }

    @Keep
    @Override
    public void start(final Context context) {
        // Resetting first keeps a previous order's home data and selection from carrying into this
        // one.
        PayState.reset();
        PayData.orderId = orderId;
        // A non-FragmentActivity context still makes the request, just with a null activity.
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        HttpClient.startRequest("get_home_data.htm", new JsonBuilder().addBizType().build(), true, activity, new NetCallback() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                onHomeData(context, (HomeData) o);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                // A failed home-data load ends the flow through deal with the server's response.
                deal(new BaseEvent(response, activity));
            }
        });
    }

    private void onHomeData(final Context context, HomeData data) {
        PayData.homeData = data;
        // The account fields go into BaseData for the later pages to read.
        BaseData.hasShortPwd = data.hasShortPwd;
        BaseData.accountState = data.accountState;
        BaseData.userName = data.userName;
        PayData.pwdFreeDisabled = data.pwdFreeDisabled;
        PayData.pwdFreeAllowed = data.pwdFreeAllowed;
        PayData.pwdFreeSupported = data.pwdFreeSupported;
        PayData.pwdFreeOpened = data.pwdFreeOpened;
        // Paying by a new card: the card flow first, then the cashier with that card.
        if (addCard) {
            // Cleared before routing so that the second start, after the card is added, opens the
            // cashier instead of the card flow again.
            addCard = false;
            ControllerRouter.route("card", context, ControllerJsonBuilder.getCardJson(false, 2, null), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result.isSuccess) {
                        // The card flow's success is expected to carry otherParams with
                        // quickPayId; reloading the home data lets that new card appear in cards.
                        quickPayId = result.otherParams.optString("quickPayId");
                        start(context);
                    } else {
                        deal(new BaseEvent(result.code, result.msg, result.activity));
                    }
                }
            });
            return;
        }
        // The last usable card matching quickPayId wins. If none matches, selectedPayMethod stays
        // null from the reset and the cashier opens without a preselected card.
        if (!TextUtils.isEmpty(quickPayId) && data.cards != null) {
            for (Card card : data.cards) {
                if (quickPayId.equals(card.getBankQuickPayId()) && card.isUsable()) {
                    PayData.selectedPayMethod = card;
                }
            }
        }
        PayingActivity.start(context);
    }

    @Override
    public void deal(BaseEvent event) {
        super.deal(event);
        if (callback != null) {
            // With a callback the result is only forwarded; PayData is not reset here.
            callback.sendResult(new ControllerResult(event));
        } else if (event.isSuccess()) {
            // The card is read before the reset clears selectedPayMethod. A balance or online-bank
            // payment passes a null quickPayId.
            Card card = PayData.selectedPayMethod instanceof Card ? (Card) PayData.selectedPayMethod : null;
            PayState.reset();
            ExitUtil.successCallback(card == null ? null : card.getBankQuickPayId());
        } else {
            PayState.reset();
            exit(event);
        }
    }
}
