/*
 * Shows a two-button dialog for limit-related error responses during payment and wires each button
 * to a follow-up. showErrorDialog picks a callback by response.retcode. For the first code, the
 * buttons offer changing the payment method or raising the limit through the face controller. For
 * the codes of the second branch, they offer ending the pay flow or changing the method. Every
 * restart path resets CoreData.bizType from 802 to 1 before finishing the activity and starting
 * PayingActivity again.
 */
package com.netease.epay.sdk.pay.cardlimit;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.ChoosePayMethodFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

/**
 * 用于处理提额时返回的错误码
 */
public class PromoteLimitHandler {

    /**
     * This is null when built with the no-argument constructor; then the pay controller's token is
     * left unchanged after a limit raise.
     */
    private String orderToken;

    public PromoteLimitHandler() {

    }

    public PromoteLimitHandler(String orderToken) {
        this.orderToken = orderToken;
    }

    private void resetBizType() {
        // Other biz types are kept; only 802 is mapped back to 1 before the pay page restarts.
        if (CoreData.bizType == 802) {
            CoreData.bizType = 1;
        }
    }

    public boolean showErrorDialog(final NewBaseResponse response, final FragmentActivity activity) {
        // Returns false and shows nothing when either argument is null or the code matches no
        // branch, so the caller can fall back to its own handling.
        if (response == null || activity == null) return false;
        TwoButtonMessageFragment.ITwoBtnFragCallback callback = null;
        if ("".equals(response.retcode)) {
            callback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public void leftClick() {
                    // Inside PayingActivity the method list is shown in place. From any other
                    // activity, that activity is closed and a fresh PayingActivity is started.
                    if (activity instanceof PayingActivity) {
                        ChoosePayMethodFragment.show(activity);
                        return;
                    }
                    resetBizType();
                    activity.finish();
                    PayingActivity.start(activity);
                }

                @Override
                public void rightClick() {
                    //执行提额
                    ControllerRouter.route("face", activity, ControllerJsonBuilder.getFaceJson("promote_limit", null), new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            // The result argument is not read, so the pay page restarts whatever
                            // the face flow returned.
                            PayController controller = (PayController) ControllerRouter.getController("pay");
                            // An empty token keeps the controller's existing one.
                            if (controller != null && !TextUtils.isEmpty(orderToken)) {
                                controller.orderToken = orderToken;
                            }
                            resetBizType();
                            activity.finish();
                            PayingActivity.start(activity);
                        }
                    });
                }

                @Override
                public String getLeft() {
                    return activity.getResources().getString(R.string.epaysdk_change_paymethod);
                }

                @Override
                public String getRight() {
                    return activity.getResources().getString(R.string.epaysdk_up_limit);
                }

                @Override
                public String getMsg() {
                    return response.retdesc;
                }
            };
        }
        else if ("".equals(response.retcode) || "".equals(response.retcode)) {
            callback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public void leftClick() {
                    // The activity is closed first. The failure then goes to the pay controller's
                    // deal if one is registered, else straight to ExitUtil.failCallback with the
                    // same code and description.
                    activity.finish();
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null)
                        controller.deal(new BaseEvent(response.retcode, response.retdesc, activity));
                    else ExitUtil.failCallback(response.retcode, response.retdesc);
                }

                @Override
                public void rightClick() {
                    if (activity instanceof PayingActivity) {
                        ChoosePayMethodFragment.show(activity);
                        return;
                    }
                    resetBizType();
                    activity.finish();
                    PayingActivity.start(activity);
                }

                @Override
                public String getLeft() {
                    return "";
                }

                @Override
                public String getRight() {
                    return activity.getResources().getString(R.string.epaysdk_change_paymethod);
                }

                @Override
                public String getMsg() {
                    return response.retdesc;
                }
            };
        }
        // Both callbacks show response.retdesc as the dialog message.
        if (callback != null) {
            LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(callback), activity);
            return true;
        }
        return false;
    }
}
