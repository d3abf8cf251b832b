/*
 * Shows a two-button dialog for three limit-related return codes and wires each button to a next
 * step. For 017109 the user can raise the limit through the "face" controller or change the
 * payment method. For 017110 and 017111 the user can change the method or cancel, and cancelling
 * reports the failure to the pay controller or to ExitUtil. Every path that reopens PayingActivity
 * first finishes the current activity and passes through resetBizType, which changes the shared
 * static CoreData.bizType. The orderId given at construction is written back to the pay controller
 * after the face flow.
 */
package com.netease.epay.sdk.pay.checkout;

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
import com.netease.epay.sdk.pay.ui.PayMethodChooser;
import com.netease.epay.sdk.pay.ui.PayingActivity;

/**
 * Desc: 限额错误弹窗
 */

public class LimitErrorHandler {

    /**
     * Set only by the one-argument constructor. When it is null or empty, the pay controller's
     * orderId is left as it was after the face flow.
     */
    private String orderId;

    public LimitErrorHandler() {
    }

    public LimitErrorHandler(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Only the value 802 is rewritten to 1; any other bizType is kept. It runs only on paths that
     * relaunch PayingActivity.
     */
    private void resetBizType() {
        // 业务类型 802 重置为 1
        if (CoreData.bizType == 802) {
            CoreData.bizType = 1;
        }
    }

    /**
     * Returns true only when a dialog was shown. Null arguments or any other retcode give false
     * and show nothing, so the caller can handle the response another way.
     */
    public boolean showErrorDialog(final NewBaseResponse response, final FragmentActivity activity) {
        boolean isShow = false;
        if (response != null && activity != null) {
            TwoButtonMessageFragment.ITwoBtnFragCallback callback = null;
            // In this case the right button raises the limit and the left one changes the payment
            // method.
            if ("017109".equals(response.retcode)) {
                callback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {

                    @Override
                    public String getMsg() {
                        return response.retdesc;
                    }

                    @Override
                    public void rightClick() {
                        // The result passed to dealResult is never read, so every outcome of the
                        // face flow leads to the same relaunch.
                        ControllerRouter.route("face", activity, ControllerJsonBuilder.getFaceJson("promote_limit", null), new ControllerCallback() {

                            @Override
                            public void dealResult(ControllerResult result) {
                                // getController can return null, and then the stored orderId is
                                // simply not applied.
                                PayController payController = (PayController) ControllerRouter.getController("pay");
                                if (payController != null && !TextUtils.isEmpty(orderId)) {
                                    payController.orderId = orderId;
                                }
                                resetBizType();
                                activity.finish();
                                PayingActivity.launch(activity);
                            }
                        });
                    }

                    @Override
                    public void leftClick() {
                        // Inside PayingActivity the method chooser opens on the same screen. From
                        // any other activity, the current one is finished and a new PayingActivity
                        // is launched.
                        if (activity instanceof PayingActivity) {
                            PayMethodChooser.show(activity);
                        } else {
                            resetBizType();
                            activity.finish();
                            PayingActivity.launch(activity);
                        }
                    }

                    @Override
                    public String getRight() {
                        return activity.getResources().getString(R.string.epaysdk_up_limit);
                    }

                    @Override
                    public String getLeft() {
                        return activity.getResources().getString(R.string.epaysdk_change_paymethod);
                    }

                };
            } else if ("017110".equals(response.retcode) || "017111".equals(response.retcode)) {
                // Here the roles are swapped: the right button changes the payment method and the
                // left one cancels.
                callback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {

                    @Override
                    public String getMsg() {
                        return response.retdesc;
                    }

                    @Override
                    public void rightClick() {
                        if (activity instanceof PayingActivity) {
                            PayMethodChooser.show(activity);
                        } else {
                            resetBizType();
                            activity.finish();
                            PayingActivity.launch(activity);
                        }
                    }

                    @Override
                    public void leftClick() {
                        // Cancelling finishes the activity and then hands the original retcode and
                        // retdesc back. They go to the pay controller as a BaseEvent if one is
                        // registered, and otherwise to ExitUtil.failCallback.
                        activity.finish();
                        // 回调接入方
                        PayController payController = (PayController) ControllerRouter.getController("pay");
                        if (payController != null) {
                            payController.deal(new BaseEvent(response.retcode, response.retdesc, activity));
                        } else {
                            ExitUtil.failCallback(response.retcode, response.retdesc);
                        }
                    }

                    @Override
                    public String getRight() {
                        return activity.getResources().getString(R.string.epaysdk_change_paymethod);
                    }

                    @Override
                    public String getLeft() {
                        return "取消";
                    }
                };
            }

            // Only the three codes above create a callback, so no fragment is shown for any other
            // code.
            if (callback != null) {
                LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(callback), activity);
                isShow = true;
            }
        }
        return isShow;

    }
}
