/*
 * Builds one AddCardConfig when the activity is created, and the add-card pages read it through
 * getAddCardConfig. The page type comes from the running AddOrVerifyCardController. The first page
 * is only added on a fresh start. Backing out hands USER_ABORT to the controller to end the flow.
 */
package com.netease.epay.sdk.card.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.ErrorCode;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.callback.AddCardErrorCallback;
import com.netease.epay.sdk.card.model.AddCardConfig;

/**
 * Hosts the add-card pages (card number, card details, SMS code) of the "card" flow.
 */
public class AddCardActivity extends FragmentLayoutActivity implements AddCardConfigProvider {
    private AddCardConfig config;

    public static void start(Context context) {
        startSdkActivity(context, AddCardActivity.class);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        AddOrVerifyCardController controller = AddOrVerifyCardController.getInstance();
        config = new AddCardConfig();
        // With no controller instance, the pages fall back to type 2.
        config.type = controller == null ? 2 : controller.type;
        config.titleFirstPage = "添加银行卡";
        config.titleSecondPage = "填写银行卡信息";
        config.titleThirdPage = "填写验证码";
        config.tipsFirstPage = "请输入本人银行卡号";
        config.isShowStepView = true;
        config.isShowNameFirstPage = true;
        // Only type 4 forces the name input on the second page.
        config.isAlwaysShowNameInputSecondPage = config.type == 4;
        // On recreation the restored fragments are kept, so adding the first page again would
        // stack a second copy.
        if (savedInstanceState == null) {
            setContentFragment(new AddCardNumFragment());
        }
    }

    @Override
    public AddCardConfig getAddCardConfig() {
        return config;
    }

    /** Back from the first page: no card is added. */
    @Override
    public void back(View v) {
        AddOrVerifyCardController controller = AddOrVerifyCardController.getInstance();
        if (controller != null) {
            // The controller decides how the flow ends; only without one does the activity simply
            // close.
            controller.handleEvent(new AddCardErrorCallback(ErrorCode.CUSTOM_CODE.USER_ABORT, this));
        } else {
            finish();
        }
    }
}
