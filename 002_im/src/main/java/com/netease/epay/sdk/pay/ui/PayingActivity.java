package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.os.Bundle;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ErrorCode;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.paypwd.PayingPageLauncher;

/**
 * The cashier: a bare activity whose pay pages are dialogs chosen by its PageLauncher.
 */
public class PayingActivity extends SdkActivity {

    public interface PageLauncher {
        void showPayPage();
    }

    public static void start(Context context) {
        startSdkActivity(context, PayingActivity.class);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            new PayingPageLauncher(this).showPayPage();
        }
    }

    @Override
    public void onBackPressed() {
        abortPay();
    }

    /** The user leaves the cashier: the pay flow ends as aborted. */
    public void abortPay() {
        BaseController controller = ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorCode.CUSTOM_CODE.USER_ABORT, this));
        } else {
            finish();
        }
    }
}
