/*
 * Ends an SDK flow and delivers its result: successCallback and failCallback build an EpayEvent
 * tagged with the current CoreData.bizType and hand it to clearAll. clearAll cancels network calls
 * and finishes activities, then marks the flow ended with -2. It then either broadcasts a wallet
 * refresh or passes the event to the Qvhua exit callback or to a callback registered for that
 * business type.
 */
package com.netease.epay.sdk;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.QvhuaHelper;

public class ExitUtil {
    /**
     * Callbacks keyed by business type; sendEvent removes each one before invoking it, so it fires
     * at most once per registration.
     */
    private static SparseArray<EpayCallBack> callBackMap = new SparseArray<>();

    public static void clearAll(final EpayEvent ep) {
        HttpClient.cancelAll();
        FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptKeeps();
        // -2 marks a finished flow, so a repeated call still cancels requests and closes
        // activities but delivers no second result.
        if (CoreData.bizType == -2) return;
        CoreData.bizType = -2;
        if (CoreData.isOnWalletMode) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(null);
            if (localBroadcastManager != null) {
                Intent intent = new Intent("epaysdk.wallet.refresh");
                localBroadcastManager.sendBroadcast(intent);
            }
        } else {
            ControllerRouter.clearAllControllers();
            LogicUtil.finishPay();
            // Only a failure goes to the Qvhua exit callback, and only when one exists; every
            // other case uses the registered callback.
            if (QvhuaHelper.getInstance(null).haveCallBack() && !ep.isSucc)
                QvhuaHelper.getInstance(null).returnCallBackExit(ep);
            else
                sendEvent(ep);
        }
    }

    public static void clearCallBacks() {
        callBackMap.clear();
    }

    public static void failCallback(String code, String desp) {
        EpayEvent ep = new EpayEvent();
        // Read before clearAll, which overwrites bizType with -2.
        ep.biztype = CoreData.bizType;
        ep.isSucc = false;
        ep.code = code;
        ep.desp = desp;
        clearAll(ep);
    }

    public static synchronized void registerCallBack(int biz, EpayCallBack callBack) {
        if (callBack != null) {
            // A later registration for the same biz replaces the earlier one.
            callBackMap.put(biz, callBack);
        }
    }

    private static void sendEvent(EpayEvent ep) {
        EpayCallBack epayCallBack = callBackMap.get(ep.biztype);
        if (epayCallBack != null) {
            callBackMap.remove(ep.biztype);
            epayCallBack.result(ep);
        }
    }

    public static void successCallback() {
        successCallback(null);
    }

    public static void successCallback(String quickPayId) {
        EpayEvent ep = new EpayEvent();
        ep.biztype = CoreData.bizType;
        ep.isSucc = true;
        ep.quickPayId = quickPayId;
        clearAll(ep);
    }
}
