/*
 * Starts the SDK's security flows. Each static method hands the caller's Context and EpayCallBack
 * to FlowLauncher.start, together with a fixed numeric code and a ControllerCallback. That
 * callback's dealResult routes to a named controller, passing a JSON payload built by
 * ControllerJsonBuilder. The class holds no state of its own. The face and wallet flows chain a
 * second callback that reads BaseData.hasShortPwd or writes CoreData fields, and then ends the
 * flow through ExitUtil.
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

public class SecureActions {
    /**
     * Routes to "modifyPwd" with no payload and no follow-up callback, so nothing in this class
     * reacts to that controller's outcome.
     */
    public static void startModifyPwd(Context context, EpayCallBack epayCallBack) {
        FlowLauncher.start(context, epayCallBack, FlowLauncher.buildParams(), 901, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("modifyPwd", result.activity, null, null);
            }
        }, true);

    }

    /**
     * Unlike most methods here, the route targets the captured Context rather than
     * result.activity, which is why context must be final. fingerData travels inside the finger
     * JSON alongside the fixed arguments 4 and true.
     */
    protected static void startFingerprint(final Context context, EpayCallBack epayCallBack, final String fingerData) {
        com.netease.epay.sdk.core.FlowLauncher.start(context, epayCallBack, com.netease.epay.sdk.core.FlowLauncher.buildParams(), 919, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("finger", context, ControllerJsonBuilder.getFingerJson(4, true, fingerData), null);
            }
        }, true);
    }

    /**
     * Same "verifyPwd" controller as verifyPasswordSecondary. The two differ only in the launch
     * code (911 here, 917 there) and the integer pair given to getVerifyPwdJson (1, 2 here, 2, 3
     * there).
     */
    protected static void verifyPassword(Context context, EpayCallBack epayCallBack, final String firstPwd, final String secondPwd) {
        com.netease.epay.sdk.core.FlowLauncher.start(context, epayCallBack, com.netease.epay.sdk.core.FlowLauncher.buildParams(), 911, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("verifyPwd", result.activity, ControllerJsonBuilder.getVerifyPwdJson(1, 2, firstPwd, secondPwd), null);
            }
        }, true);
    }

    /**
     * Differs from resetPasswordAlt only in launch code 902 versus 903 and in the second
     * getResetPwdJson argument, 2 versus 1.
     */
    public static void resetPassword(Context context, EpayCallBack epayCallBack) {
        FlowLauncher.start(context, epayCallBack, FlowLauncher.buildParams(), 902, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("resetPwd", result.activity, ControllerJsonBuilder.getResetPwdJson(false, 2), null);
            }
        }, true);
    }

    static void bindCard(final Context context, EpayCallBack epayCallBack, final String cardData) {
        // Uses the buildParams(context) overload, as verifyFace and exitWalletMode do; the other
        // flows call the no-argument form.
        com.netease.epay.sdk.core.FlowLauncher.start(context, epayCallBack, com.netease.epay.sdk.core.FlowLauncher.buildParams(context), 803, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("card", result.activity, ControllerJsonBuilder.getCardJson(false, 3, cardData), null);
            }
        }, true);
    }

    protected static void verifyPasswordSecondary(Context context, EpayCallBack epayCallBack, final String firstPwd, final String secondPwd) {
        com.netease.epay.sdk.core.FlowLauncher.start(context, epayCallBack, com.netease.epay.sdk.core.FlowLauncher.buildParams(), 917, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("verifyPwd", result.activity, ControllerJsonBuilder.getVerifyPwdJson(2, 3, firstPwd, secondPwd), null);
            }
        }, true);
    }

    protected static void resetPasswordAlt(Context context, EpayCallBack epayCallBack) {
        FlowLauncher.start(context, epayCallBack, FlowLauncher.buildParams(), 903, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("resetPwd", result.activity, ControllerJsonBuilder.getResetPwdJson(false, 1), null);
            }
        }, true);
    }

    /**
     * The only flow here that branches on the controller's result. On success it either finishes
     * at once or first sends the user through password setup; on failure it exits with the
     * controller's error.
     */
    static void verifyFace(final Context context, EpayCallBack epayCallBack, final String faceData) {
        com.netease.epay.sdk.core.FlowLauncher.start(context, epayCallBack, com.netease.epay.sdk.core.FlowLauncher.buildParams(context), 912, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("face", result.activity, ControllerJsonBuilder.getFaceJson("verify", faceData), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) {
                            // When hasShortPwd is true, success is toasted on result.activity and
                            // reported straight away, skipping setPwd.
                            if (BaseData.hasShortPwd) {
                                ToastResult.makeToast(result.activity, true, R.string.epaysdk_sdk_ver_suc).show();
                                ExitUtil.successCallback();
                            } else {//如果没有设定支付密码，就让他设定密码
                                // The ternary avoids calling getString on a null activity, in
                                // which case a null warning text is passed. The inner callback
                                // does not inspect its own result: whatever setPwd returns, it
                                // toasts success using the captured context and calls
                                // ExitUtil.successCallback.
                                ControllerRouter.route("setPwd", result.activity, ControllerJsonBuilder.getSetPwdJson(false, false, result.activity != null ? result.activity.getString(R.string.epaysdk_exit_liveness_warming) : null), new ControllerCallback() {
                                    @Override
                                    public void dealResult(ControllerResult result) {
                                        //设置流程结束后，提示验证成功，并退出
                                        ToastResult.makeToast(context, true, R.string.epaysdk_sdk_ver_suc).show();
                                        ExitUtil.successCallback();
                                    }
                                });
                            }
                        } else {
                            // Hands the face controller's code and msg through unchanged to the
                            // failure exit.
                            ExitUtil.failCallback(result.code, result.msg);
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * Like startFingerprint, routes with the captured Context, and both SMS strings go into the
     * JSON as given.
     */
    protected static void verifySmsCode(final Context context, EpayCallBack epayCallBack, final String smsCode, final String smsExtra) {
        com.netease.epay.sdk.core.FlowLauncher.start(context, epayCallBack, com.netease.epay.sdk.core.FlowLauncher.buildParams(), 918, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("verifySms", context, ControllerJsonBuilder.getSMSJson(smsCode, smsExtra), null);
            }
        }, true);
    }

    /**
     * Shares the "card" controller with bindCard. It passes 5 and a null card payload where
     * bindCard passes 3 and cardData.
     */
    public static void openCardManage(Context context, EpayCallBack epayCallBack) {
        FlowLauncher.start(context, epayCallBack, FlowLauncher.buildParams(), 910, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("card", result.activity, ControllerJsonBuilder.getCardJson(false, 5, null), null);
            }
        }, true);
    }

    /**
     * Routes to "close_risk" with getCloseRiskJson(2) and attaches no callback.
     */
    public static void closeRiskControl(Context context, EpayCallBack epayCallBack) {
        FlowLauncher.start(context, epayCallBack, FlowLauncher.buildParams(), 905, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("close_risk", result.activity, ControllerJsonBuilder.getCloseRiskJson(2), null);
            }
        }, true);
    }

    public static void exitWalletMode(final Context context, EpayCallBack epayCallBack) {
        // Passes -1 as the launch code, the only negative code in this class.
        com.netease.epay.sdk.core.FlowLauncher.start(context, epayCallBack, com.netease.epay.sdk.core.FlowLauncher.buildParams(context), -1, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("wallet", result.activity, null, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // Global wallet state is reset before clearAll, so bizType is -1 and
                        // isOnWalletMode is false whether the wallet result succeeded or not. The
                        // event mirrors that -1 and carries the result's success flag and message.
                        CoreData.bizType = -1;
                        CoreData.isOnWalletMode = false;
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
