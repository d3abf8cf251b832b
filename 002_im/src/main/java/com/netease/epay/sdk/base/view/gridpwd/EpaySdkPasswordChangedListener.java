package com.netease.epay.sdk.base.view.gridpwd;

public interface EpaySdkPasswordChangedListener {
    /** complete: all six digits entered. */
    void onPwdChanged(boolean complete, String pwd);
}
