package com.netease.epay.sdk.core;

import android.content.Context;

import com.netease.epay.sdk.base.event.EpayEvent;

/**
 * Holds the callback of a flow started from a host page of its own; such a flow gets the failures
 * ExitUtil delivers.
 */
public class QvhuaHelper {
    private static final QvhuaHelper INSTANCE = new QvhuaHelper();
    private EpayCallBack callBack;

    public static QvhuaHelper getInstance(Context context) {
        return INSTANCE;
    }

    public boolean haveCallBack() {
        return callBack != null;
    }

    public void returnCallBackExit(EpayEvent event) {
        EpayCallBack cb = callBack;
        callBack = null;
        if (cb != null) {
            cb.result(event);
        }
    }
}
