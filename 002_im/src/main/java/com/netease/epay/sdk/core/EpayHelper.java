package com.netease.epay.sdk.core;

import android.app.Activity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.BizType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host's entry to the wallet: set the user, the platform and the session first, then open a
 * flow; its result goes to the EpayCallBack given here.
 */
public class EpayHelper {
    private final EpayCallBack callBack;

    public EpayHelper(EpayCallBack callBack) {
        this.callBack = callBack;
    }

    public static void initUser(UserCredentials credentials) {
        BaseData.userCredentials = credentials.internal;
    }

    public static void initPlatform(String platformSign, String platformSignExpireTime, String platformId) {
        BaseData.platformSign = platformSign;
        BaseData.platformSignExpireTime = platformSignExpireTime;
        BaseData.platformId = platformId;
    }

    public static void initSession(String platformId, String sessionTime) {
        BaseData.sessionPlatformId = platformId;
        BaseData.sessionTime = sessionTime;
    }

    /** Opens the cashier for the order with the bound card quickPayId chosen. */
    public void cashier_payQuickCard(Activity activity, String orderId, String quickPayId) {
        startPay(activity, orderId, quickPayId, false);
    }

    /** Pays the order with a card the user adds first (the add-card pages, then the cashier). */
    public void cashier_AddCard(Activity activity, String orderId) {
        startPay(activity, orderId, null, true);
    }

    private void startPay(Activity activity, String orderId, String quickPayId, boolean addCard) {
        DATrackUtil.init(activity);
        CoreData.isOnWalletMode = false;
        CoreData.bizType = BizType.Epay;
        ExitUtil.registerCallBack(BizType.Epay, callBack);
        BaseData.orderId = orderId;
        JSONObject params = new JSONObject();
        try {
            params.put("orderId", orderId);
            params.put("quickPayId", quickPayId);
            params.put("addCard", addCard);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ControllerRouter.route("pay", activity, params, null);
    }
}
