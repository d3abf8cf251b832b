/*
 * Builds and shows the SDK's modal dialogs for payment confirmation, payment results, permissions,
 * network loss, sub-account adding, agreements and play-time tips. Each method creates a fresh
 * Dialog through createDialog with the "YxDialog.Common" style and inflates a layout looked up by
 * name. It then wires the button listeners and shows the dialog. Outcomes leave through Handler
 * messages (what 5 and 6), SDK event listener callbacks, activities started for result (request
 * codes 100 and 2721), or by finishing the host activity. loadingCache maps caller-chosen tags to
 * dialogs so dismissLoading can close one by tag.
 */
package im.yixin.sdk.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.services.bean.YxPayFaildInfo;
import im.yixin.sdk.ui.activity.InitdataActivity;
import im.yixin.sdk.ui.activity.PayActivity;
import im.yixin.sdk.ui.activity.YXBindPhoneActivity;
import im.yixin.sdk.ui.widget.LoginRegisterDialog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 窗口的工具类
 */

public class DialogUtils {

    /**
     * Tag-to-dialog map used by dismissLoading; being a ConcurrentHashMap it tolerates access from
     * several threads but rejects null keys and values.
     */
    private static ConcurrentHashMap<String,Dialog> loadingCache = new ConcurrentHashMap<>();

    /**
     * Every member is static, so instances are never needed.
     */
    private DialogUtils() {

    }


    /**
     * 确认支付的窗口
     *
     * @param payMoney    支付的金额
     * @param userAccount 支付的账号
     */

    public static void showConfirmPay(final PayActivity context, String payMoney, String userAccount, final Handler listener) {
        // The style is resolved by name against the SDK's stored context, and a new Dialog is
        // built on every call, so repeated calls stack separate dialogs.
        final Dialog dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context,"YxDialog.Common"));
        // Inflating with the dialog's own context lets the dialog style's theme apply to the
        // inflated views.
        View inflate = View.inflate(dialog.getContext(), ResourceUtils.getLayoutId(YxSdk.getInstance().context,"yixin_sdk_dialog_pay_ptb_tip"), null);
        dialog.setContentView(inflate);
        // An outside tap closes the dialog without sending any message, the same result as
        // pressing cancel.
        dialog.setCanceledOnTouchOutside(true);

        TextView mHowMuchTv = (TextView) inflate.findViewById(ResourceUtils.getId(context,"yixin_sdk_how_much"));
        TextView mUserAccountTv = (TextView) inflate.findViewById(ResourceUtils.getId(context,"yixin_sdk_user_account"));
        mHowMuchTv.setText("确认支付" + payMoney + "元");
        mUserAccountTv.setText("您的账号:" + userAccount);

        // The dialog is dismissed before the message goes out; with a null listener the button
        // only closes the dialog.
        inflate.findViewById(ResourceUtils.getId(context,"yixin_sdk_tvbutton_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    Message message = new Message();
                    message.what = 5;
                    listener.sendMessage(message);
                }
            }
        });

        inflate.findViewById(ResourceUtils.getId(context,"yixin_sdk_tvbutton_cancle")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A dialog created a few lines earlier has not been shown yet, so this check passes and
        // show runs.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * 是否确认折扣码支付
     *
     * @param coupon 代金券码
     */
    public static void showConfirmConponPay(final PayActivity context, String coupon, final Handler listener) {
        final Dialog dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context,"YxDialog.Common"));
        View inflate = View.inflate(dialog.getContext(), ResourceUtils.getLayoutId(YxSdk.getInstance().context,"yixin_sdk_dialog_pay_djq_tip"), null);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);

        // Sends what 6 rather than 5, so a handler shared with showConfirmPay can tell the coupon
        // confirmation apart from the plain payment confirmation.
        inflate.findViewById(ResourceUtils.getId(context,"yinxin_sdk_tvbutton_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    Message msg = new Message();
                    msg.what = 6;
                    listener.sendMessage(msg);
                }
            }
        });

        inflate.findViewById(ResourceUtils.getId(context,"yinxin_sdk_tvbutton_cancle")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 初始化获取权限对话框
     */
    public static void showJurisdiction(final InitdataActivity context) {
        final Dialog dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context,"YxDialog.Common"));
        View inflate = View.inflate(dialog.getContext(), ResourceUtils.getLayoutId(YxSdk.getInstance().context,"yixin_sdk_dialog_get_jurisdiction"), null);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        // With both flags false, neither the back key nor an outside tap closes it, and only the
        // two buttons act.
        dialog.setCancelable(false);

        // This button leaves the dialog open, so it is still on screen when the user returns from
        // the app-details settings page; the result arrives in the activity's onActivityResult
        // with request code 100.
        inflate.findViewById(ResourceUtils.getId(context,"sdk_tvbutton_to_open_jurisdiction")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivityForResult(intent, 100);

            }
        });

        inflate.findViewById(ResourceUtils.getId(context,"sdk_tvbutton_play_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog, reports init success only if a listener is registered, and
                // then finishes InitdataActivity.
                dialog.dismiss();
                if (YxSdk.getInstance().getSdkEventListener() != null) {
                    YxSdk.getInstance().getSdkEventListener().onInitSuccess("初始化成功");
                }
                context.finish();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * 小号释义对话框
     */
    public static void showSmallNumExplain(final Activity activity) {
        final Dialog dialog = createDialog(activity, ResourceUtils.getStyleId(YxSdk.getInstance().context,"YxDialog.Common"));
        View inflate = View.inflate(dialog.getContext(), ResourceUtils.getLayoutId(YxSdk.getInstance().context,"yixin_sdk_dialog_small_number_explain"), null);
        dialog.setContentView(inflate);
        // Only outside taps are blocked here; the back key still cancels the dialog.
        dialog.setCanceledOnTouchOutside(false);

        inflate.findViewById(ResourceUtils.getId(activity,"yixin_sdk_close_small_number_explain")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 添加小号对话框
     */
    public static Dialog addSmallNum(final Activity context) {
        final Dialog dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context,"YxDialog.Common"));
        View inflate = View.inflate(dialog.getContext(), ResourceUtils.getLayoutId(YxSdk.getInstance().context,"yixin_sdk_dialog_add_small_number"), null);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);


        final EditText accountNameEt = (EditText) inflate.findViewById(ResourceUtils.getId(context,"sdk_small_num_name"));

        inflate.findViewById(ResourceUtils.getId(context,"xysdk_cancle_add_small_number")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // Confirming does not dismiss the dialog; the caller holds the returned Dialog and decides
        // when to close it.
        inflate.findViewById(ResourceUtils.getId(context,"sdk_tvbutton_confirm_add")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The input is trimmed, so an entry made only of spaces reaches the empty
                    // check as "".
                    String trim = accountNameEt.getText().toString().trim();
                    RuleUtils.checkEmpty(trim, "请输入账号");
                    ProxyUtils.getHttpProxy().addAccount(context, "member/account/addAccount",
                            SessionUtils.getSession(),
                            SessionUtils.getChannelId(context),
                            trim);
                } catch (Exception e) {
                    // Any exception from the check or from the request call ends here and its
                    // message is shown as a toast, while the dialog stays open for another try.
                    ToastUtils.show(e.getMessage());
                }
            }
        });


        if (!dialog.isShowing()) {
            dialog.show();
        }

        // The dialog is returned so the code that handles the add-account response can dismiss it.
        return dialog;
    }

    /**
     * 用户协议 对话框
     */
    public static void showUserRulesTip(final Activity activity) {
        final Dialog dialog = createDialog(activity, ResourceUtils.getStyleId(YxSdk.getInstance().context,"YxDialog.Common"));
        View inflate = View.inflate(dialog.getContext(), ResourceUtils.getLayoutId(YxSdk.getInstance().context,"yixin_sdk_user_rules_layout"), null);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);

        inflate.findViewById(ResourceUtils.getId(activity,"yixin_sdk_button_rules_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //同意协议 关闭对话框
                dialog.dismiss();
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 网络状态 当前网络不可用，是否退出游戏？
     */
    public static void showNetState(final InitdataActivity context) {
        final Dialog dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context,"YxDialog.Common"));
        View inflate = View.inflate(dialog.getContext(), ResourceUtils.getLayoutId(YxSdk.getInstance().context,"yixin_sdk_dialog_internet_state"), null);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        // The exit button is the only way out; back and outside taps are blocked.
        dialog.setCancelable(false);

        // The order matters: the home screen is started first so the launcher comes forward, then
        // the activity is finished, and System.exit(0) ends the whole process.
        inflate.findViewById(ResourceUtils.getId(context,"sdk_tvbutton_exit_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //一定要退出程序
                Intent backHome = new Intent(Intent.ACTION_MAIN);
                backHome.addCategory(Intent.CATEGORY_HOME);
                context.startActivity(backHome);
                context.finish();
                System.exit(0);
            }
        });


        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Notice dialog with a single confirm button that only closes it; no callback or message is
     * sent.
     */
    public static void showWxpayState(final PayActivity context) {
        final Dialog dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context,"YxDialog.Common"));
        View inflate = View.inflate(dialog.getContext(), ResourceUtils.getLayoutId(YxSdk.getInstance().context,"yixin_sdk_dialog_wxpay_tip"), null);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        inflate.findViewById(ResourceUtils.getId(context,"yixin_sdk_tvbutton_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * For example, rate "10" yields 本单赠送10水晶 and paySuccess "6" yields 成功支付6元.
     */
    public static void showPaySucccess(final PayActivity context, String paySuccess, String orderId, String rate) {
        final Dialog dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context,"YxDialog.Common"));
        View inflate = View.inflate(dialog.getContext(), ResourceUtils.getLayoutId(YxSdk.getInstance().context,"yixin_sdk_pay_success_layout"), null);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView pay_success_money = (TextView) inflate.findViewById(ResourceUtils.getId(context,"yixin_sdk_pay_success_money"));//充值的金额
        TextView tv_user_account = (TextView) inflate.findViewById(ResourceUtils.getId(context,"yixin_sdk_tv_user_account"));//用户的账号
        TextView tv_order_id = (TextView) inflate.findViewById(ResourceUtils.getId(context,"yixin_sdk_tv_order_id"));//订单的编号
        TextView tv_donation_crystal = (TextView) inflate.findViewById(ResourceUtils.getId(context,"yixin_sdk_back_ptb"));//赠送的水晶

        tv_donation_crystal.setText(String.format("本单赠送%s水晶", rate));
        pay_success_money.setText("成功支付" + paySuccess + "元");
        tv_order_id.setText(orderId);

        // The account shown comes from the session, not from the parameters.
        tv_user_account.setText(SessionUtils.getUserAccount());


        // Going back dismisses the dialog and finishes the PayActivity.
        inflate.findViewById(ResourceUtils.getId(context,"yixin_sdk_tv_button_goback_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.finish();
            }
        });


        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Both strings are shown exactly as passed; the only button finishes the PayActivity.
     */
    public static void showPayFaild(final PayActivity context, String payFaild, String reason) {
        final Dialog dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context,"YxDialog.Common"));
        View inflate = View.inflate(dialog.getContext(), ResourceUtils.getLayoutId(YxSdk.getInstance().context,"yixin_sdk_dialog_pay_faild_layout"), null);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView payFaildTv = (TextView) inflate.findViewById(ResourceUtils.getId(context,"yixin_sdk_pay_faild"));
        TextView reasonTv = (TextView) inflate.findViewById(ResourceUtils.getId(context,"yixin_sdk_tv_reason"));
        payFaildTv.setText(payFaild);
        reasonTv.setText(reason);

        inflate.findViewById(ResourceUtils.getId(context,"yixin_sdk_goback_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.finish();
            }
        });


        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Outside taps are blocked but the back key can still cancel it, and that sends no callback.
     */
    public static void showBindPhoneTip(final Activity context) {
        final Dialog dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context,"YxDialog.Common"));
        View inflate = View.inflate(dialog.getContext(), ResourceUtils.getLayoutId(YxSdk.getInstance().context,"yixin_sdk_dialog_bind_phone_tip"), null);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);

        inflate.findViewById(ResourceUtils.getId(context,"sdk_tvbutton_exit_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // The exit button reports a payment failure with code "-1" to the SDK event
                // listener.
                YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo("-1", "支付失败"));

            }
        });

        inflate.findViewById(ResourceUtils.getId(context,"sdk_tvbutton_immediately_bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The bind result is delivered to the host activity's onActivityResult with
                // request code 2721.
                IntentUtils.startAtyForResult(context, YXBindPhoneActivity.class, 2721);
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Unlike showJurisdiction, the settings button dismisses the dialog first, and play-game calls
     * the listener without the registered check.
     */
    public static void showJurisdictionOne(final InitdataActivity context) {
        final Dialog dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context,"YxDialog.Common"));
        View inflate = View.inflate(dialog.getContext(), ResourceUtils.getLayoutId(YxSdk.getInstance().context,"yixin_sdk_dialog_get_jurisdiction_one"), null);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        inflate.findViewById(ResourceUtils.getId(context,"sdk_tvbutton_to_open_jurisdiction")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivityForResult(intent, 100);

            }
        });

        inflate.findViewById(ResourceUtils.getId(context,"sdk_tvbutton_play_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                YxSdk.getInstance().getSdkEventListener().onInitSuccess("初始化成功");
                context.finish();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * An unknown tag is a no-op, while a null tag makes ConcurrentHashMap.get throw
     * NullPointerException.
     */
    public static void dismissLoading(String tag) {
        Dialog cacheDialog = loadingCache.get(tag);
        if (cacheDialog != null) {
            // The entry is removed before dismiss, so a dismiss that throws (for example once its
            // window is gone) still leaves the cache without the tag.
            loadingCache.remove(tag);
            try {
                cacheDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows a play-time tip whose buttons depend on errorType and returns the dialog to the
     * caller.
     */
    public static Dialog showFangChenMiTip(Activity activity, String errorType, String tip) {
        final Dialog dialog = createDialog(activity, ResourceUtils.getStyleId(YxSdk.getInstance().context,"YxDialog.Common"));
        View inflate = View.inflate(dialog.getContext(), ResourceUtils.getLayoutId(YxSdk.getInstance().context,"yixin_sdk_dialog_healthy_tip"), null);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView tip_info = (TextView) inflate.findViewById(ResourceUtils.getId(activity,"healthy_tip_info"));
        tip_info.setText(tip);

        final TextView tipConfirm = (TextView) inflate.findViewById(ResourceUtils.getId(activity,"tip_confirm"));
        // By default only the exit button is visible; the switch below may swap that.
        tipConfirm.setVisibility(View.GONE);
        final TextView exitGame = (TextView) inflate.findViewById(ResourceUtils.getId(activity,"sdk_exit_game"));


        // errorType must not be null or the string switch throws NullPointerException. For
        // example, "905" shows only the confirm button, while "901" keeps only the exit button.
        switch (errorType) {
            case "904":
            case "905":
            case "906":
            case "907":
                tipConfirm.setVisibility(View.VISIBLE);
                exitGame.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        inflate.findViewById(ResourceUtils.getId(activity,"sdk_exit_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Exiting removes the SDK's floating view before telling the game listener to
                // exit.
                YxSdk.getInstance().removeFloatView();
                YxSdk.getInstance().getSdkEventListener().onExit("退出游戏");
            }
        });
        tipConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            // The failure callback fires inside this branch before the dialog appears, once per
            // call, carrying errorType and tip as code and message.
            YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo(errorType, tip));
            dialog.show();
        }

        return dialog;

    }

    /**
     * True only for LoginRegisterDialog instances; null gives false.
     */
    private static boolean isLoginRegisterDialog(Object tag) {
        return tag instanceof LoginRegisterDialog;
    }

    /**
     * True for any Activity instance; null gives false.
     */
    private static boolean isFragmentActivity(Object tag) {
        return tag instanceof Activity;
    }


    /**
     * Every dialog in this class is built here, so one style id is passed straight to the Dialog
     * constructor.
     */
    public static Dialog createDialog(Context context, int dialogStyle) {
        return new Dialog(context, dialogStyle);

    }
}
