/*
 * Starts the SDK's separate business flows for outside callers. Each entry method passes the
 * caller's context and callback to FlowLauncher.launch, along with a fixed integer code for that
 * flow and a ControllerCallback. When the launcher answers through that callback, the flow routes
 * to one named controller, such as "card", "verifyPwd", "face" or "wallet", with a JSON payload
 * that ControllerJsonBuilder builds from the method's arguments. Most flows pass null as the
 * controller's own callback, so the controller settles the result alone. Only the face and wallet
 * flows chain further steps, and those steps touch the shared static fields on BaseData and
 * CoreData.
 */
package com.netease.epay.sdk.core;

import android.content.Context;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.ui.ToastResult;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.messenger.R;

/**
 * Holds only static entry points and keeps no state of its own, so a flow's progress lives in
 * FlowLauncher, the controllers and the shared static data classes.
 */
public class EpayFlowRouter {

    /**
     * The card flow puts the caller's message into the card JSON. Its launch parameters are built
     * from the context, unlike the flows that call launchParams() with no arguments.
     */
    static void openCard(final Context context, final EpayCallBack callBack, final String msg) {
        FlowLauncher.launch(context, callBack, FlowLauncher.launchParams(context), 803, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // The controller starts on the activity carried in the launcher's result, not on
                // the caller's context.
                ControllerRouter.route("card", result.activity, ControllerJsonBuilder.getCardJson(false, 3, msg), null);
            }
        }, true);
    }

    /**
     * The fingerprint flow routes on the captured context rather than on result.activity.
     */
    protected static void openFingerprint(final Context context, final EpayCallBack callBack, final String msg) {
        FlowLauncher.launch(context, callBack, FlowLauncher.launchParams(), 919, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("finger", context, ControllerJsonBuilder.getFingerJson(4, true, msg), null);
            }
        }, true);
    }

    /**
     * A password check whose title and footer text go straight into the JSON. It differs from
     * openVerifyPwdAlt only in its launch code and the leading integers 1 and 2.
     */
    protected static void openVerifyPwd(final Context context, final EpayCallBack callBack, final String title, final String footInfo) {
        FlowLauncher.launch(context, callBack, FlowLauncher.launchParams(), 911, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("verifyPwd", result.activity, ControllerJsonBuilder.getVerifyPwdJson(1, 2, title, footInfo), null);
            }
        }, true);
    }

    /**
     * The same password check with launch code 917 and leading integers 2 and 3 in place of 1 and
     * 2.
     */
    protected static void openVerifyPwdAlt(final Context context, final EpayCallBack callBack, final String title, final String footInfo) {
        FlowLauncher.launch(context, callBack, FlowLauncher.launchParams(), 917, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("verifyPwd", result.activity, ControllerJsonBuilder.getVerifyPwdJson(2, 3, title, footInfo), null);
            }
        }, true);
    }

    /**
     * Face verification, followed when needed by setting a short password. The caller sees a
     * single outcome for the combined steps.
     */
    static void openFaceSetup(final Context context, final EpayCallBack callBack, final String livenessInfo) {
        FlowLauncher.launch(context, callBack, FlowLauncher.launchParams(context), 912, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("face", result.activity, ControllerJsonBuilder.getFaceJson("verify",livenessInfo), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // A failed face check ends the whole flow through ExitUtil.failCallback
                        // with the controller's code and message, and nothing more is routed.
                        if (!result.isSuccess) {
                            ExitUtil.failCallback(result.code, result.msg);
                        } else {
                            // BaseData.hasShortPwd is read only once face verification has
                            // succeeded. If a short password already exists, the success toast and
                            // callback come at once.
                            if (BaseData.hasShortPwd) {
                                ToastResult.makeToast(result.activity, true, R.string.epaysdk_sdk_ver_suc).show();
                                ExitUtil.successCallback();
                            } else {
                                String warnMsg;
                                // The result's activity can be null here, so the warning text
                                // stays null instead of calling getString on a null reference.
                                if (result.activity == null) {
                                    warnMsg = null;
                                } else {
                                    warnMsg = result.activity.getString(R.string.epaysdk_exit_liveness_warming);
                                }
                                // Both flags are false and the liveness warning goes into the
                                // JSON. The nested callback shows its toast on the captured
                                // context, not on the setPwd result's activity, and then reports
                                // success.
                                ControllerRouter.route("setPwd", result.activity, ControllerJsonBuilder.getSetPwdJson(false, false, warnMsg), new ControllerCallback() {
                                    @Override
                                    public void dealResult(ControllerResult result) {
                                        ToastResult.makeToast(context, true, R.string.epaysdk_sdk_ver_suc).show();
                                        ExitUtil.successCallback();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * SMS verification places the message and description into getSMSJson and routes on the
     * captured context.
     */
    protected static void openSmsVerify(final Context context, final EpayCallBack callBack, final String msg, final String desp) {
        FlowLauncher.launch(context, callBack, FlowLauncher.launchParams(), 918, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("verifySms", context, ControllerJsonBuilder.getSMSJson(msg, desp), null);
            }
        }, true);
    }

    /**
     * Password change routes with a null payload and a null callback, so the controller needs no
     * arguments from here.
     */
    public static void openModifyPwd(final Context context, final EpayCallBack h5Callback) {
        FlowLauncher.launch(context, h5Callback, FlowLauncher.launchParams(), 901, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("modifyPwd", result.activity, null, null);
            }
        }, true);
    }

    /**
     * Password reset with second argument 2. It differs from openResetPwdAlt only by this value
     * and the launch code.
     */
    public static void openResetPwd(final Context context, final EpayCallBack h5Callback) {
        FlowLauncher.launch(context, h5Callback, FlowLauncher.launchParams(), 902, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("resetPwd", result.activity, ControllerJsonBuilder.getResetPwdJson(false, 2), null);
            }
        }, true);
    }

    /**
     * The same reset with second argument 1 and launch code 903.
     */
    protected static void openResetPwdAlt(final Context context, final EpayCallBack h5Callback) {
        FlowLauncher.launch(context, h5Callback, FlowLauncher.launchParams(), 903, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("resetPwd", result.activity, ControllerJsonBuilder.getResetPwdJson(false, 1), null);
            }
        }, true);
    }

    /**
     * Card binding uses the card controller like openCard, but passes 5 and no message instead of
     * 3 and the caller's text.
     */
    public static void openCardBind(final Context context, final EpayCallBack h5Callback) {
        FlowLauncher.launch(context, h5Callback, FlowLauncher.launchParams(), 910, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("card", result.activity, ControllerJsonBuilder.getCardJson(false, 5, null), null);
            }
        }, true);
    }

    /**
     * Routes to the "close_risk" controller with the single argument 2.
     */
    public static void openCloseRisk(final Context context, final EpayCallBack h5Callback) {
        FlowLauncher.launch(context, h5Callback, FlowLauncher.launchParams(), 905, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("close_risk", result.activity, ControllerJsonBuilder.getCloseRiskJson(2), null);
            }
        }, true);
    }

    /**
     * Wallet mode launches with code -1 and context-based parameters. Its controller callback is
     * the only one that resets global state on exit.
     */
    public static void openWallet(final Context context, final EpayCallBack h5Callback) {
        FlowLauncher.launch(context, h5Callback, FlowLauncher.launchParams(context), -1, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("wallet", result.activity, null, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // leave wallet mode and reset the business type before exiting
                        CoreData.bizType = -1;
                        CoreData.isOnWalletMode = false;
                        // The static fields are reset before clearAll so that later flows do not
                        // inherit wallet mode. The event then carries business type -1 together
                        // with the wallet controller's success flag and message.
                        EpayEvent event = new EpayEvent();
                        event.biztype = -1;
                        event.isSucc = result.isSuccess;
                        event.desp = result.msg;
                        ExitUtil.clearAll(event);
                    }
                });
            }
        }, true);
    }


}
