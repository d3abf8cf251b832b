package com.bradaza.gcframework.callback;

/**
 * Events of one ad shown through GcFramework.showAd.
 */
public interface GCADFrameworkCallback {
    void onRewarded();

    void onAdShown();

    void onAdClicked();

    void onAdCompleted();

    void onAdVideoNoCompleteClosed();

    void onAdError(int code, String message);
}
