/*
 * Runs the flow for changing which account pays an order. On creation it loads the order detail
 * into PayData and then shows OrderConfirmFragment, whose actions come back through the public
 * methods here: choose or delete an account, open an H5 login page, or confirm.
 * PayData.switchAccountOrderDetail and PayData.selectedAccount are the shared state that these
 * flow methods read, so a successful loadOrderDetail must come first. Confirming posts orderId and
 * payAccountId and hands over to PayingActivity. Login pages are ChangeAccountWebFragment
 * instances on the back stack in fl_content, and back presses and their finish pop them.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewFragment;
import com.netease.epay.sdk.base.util.ErrorCode;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.PayData;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.dialog.AccountLoginHandler;
import com.netease.epay.sdk.pay.model.ConfirmBindOrderPayAccount;
import com.netease.epay.sdk.pay.model.SwitchAccountOrderDetail;

import java.util.List;

import org.json.JSONObject;

/**
 * 换绑支付账户
 */
public class ChangeAccountPayActivity extends SdkActivity {

    static {
        // 注册h5登录校验回调的处理类型
        Hybrid.addHandlerType("loginValidate", AccountLoginHandler.class);
    }

    /**
     * Queues the removal of every attached fragment in the given transaction; the caller commits
     * it. A null list and null entries are skipped.
     */
    private void removeFragments(FragmentTransaction transaction) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    transaction.remove(fragment);
                }
            }
        }
    }

    /**
     * The first load passes true and reloadOrderDetail passes false; the flag goes straight to
     * HttpClient.startRequest.
     */
    private void loadOrderDetail(boolean withDialog) {
        HttpClient.startRequest("get_switch_account_order_detail.htm",
                new JsonBuilder().build(),
                withDialog,
                this,
                new NetCallback<SwitchAccountOrderDetail>() {
                    @Override
                    public void success(FragmentActivity activity, SwitchAccountOrderDetail result) {
                        // A missing result, an empty account list or a missing order all count as
                        // a server error: the pay controller is told and the activity finishes. If
                        // no "pay" controller is registered, the activity stays open with nothing
                        // added.
                        if (result == null || result.payAccounts == null || result.payAccounts.size() == 0 || result.orderDto == null) {
                            PayController controller = (PayController) ControllerRouter.getController("pay");
                            if (controller != null) {
                                controller.deal(new BaseEvent(ErrorCode.CUSTOM_CODE.SERVER_ERROR));
                                ChangeAccountPayActivity.this.finish();
                            }
                            return;
                        }
                        // A detail with no selected account is rejected the same way, because
                        // checkGateOrder and confirmBindAccount dereference selectedAccount.
                        PayData.selectedAccount = result.getSelectedAccount();
                        if (PayData.selectedAccount == null) {
                            PayController controller = (PayController) ControllerRouter.getController("pay");
                            if (controller != null) {
                                controller.deal(new BaseEvent(ErrorCode.CUSTOM_CODE.SERVER_ERROR));
                                ChangeAccountPayActivity.this.finish();
                            }
                            return;
                        }
                        // switchAccountOrderDetail is replaced only after both checks pass.
                        PayData.switchAccountOrderDetail = result;

                        // Clears whatever is shown, for example a login page during a reload, and
                        // adds a fresh OrderConfirmFragment by tag without a container.
                        // commitAllowingStateLoss lets this run from the network callback even if
                        // state was already saved.
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        removeFragments(transaction);
                        OrderConfirmFragment orderFragment = new OrderConfirmFragment();
                        transaction.add(orderFragment, "order").commitAllowingStateLoss();
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        // Retcode 024081 skips the switch: the user is sent to PayingActivity and
                        // this activity finishes. Returning true keeps the default failure
                        // handling from also running, while every other code falls through to it.
                        if (TextUtils.equals(response.retcode, "024081")) {
                            PayingActivity.start(ChangeAccountPayActivity.this);
                            ChangeAccountPayActivity.this.finish();
                            return true;
                        }
                        return super.parseFailureBySelf(response);
                    }
                });
    }

    /**
     * Needs a loaded detail and a selected account; the fragment is used only if a login page has
     * to replace it.
     */
    private void confirmBindAccount(final Fragment fragment) {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "orderId", PayData.switchAccountOrderDetail.orderDto.orderId);
        LogicUtil.jsonPut(params, "payAccountId", PayData.selectedAccount.payAccountId);
        HttpClient.startRequest("confirm_bind_order_pay_account.htm",
                params,
                false,
                this,
                new NetCallback<ConfirmBindOrderPayAccount>() {
            @Override
            public void success(FragmentActivity activity, ConfirmBindOrderPayAccount result) {
                PayingActivity.start(ChangeAccountPayActivity.this);
                ChangeAccountPayActivity.this.finish();
            }
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // Retcode 061038 opens the selected account's login page in place of the fragment.
                // Any other unhandled failure only shows retdesc as a toast, leaving the current
                // screen up.
                if (TextUtils.equals(response.retcode, "061038")) {
                    openLoginPage(fragment, PayData.selectedAccount);
                } else {
                    ToastUtil.show(activity, response.retdesc);
                }
            }
        });
    }

    /**
     * Web page used for account login. Its finish pops the back stack instead of closing the
     * activity, which reverses the openLoginPage transaction and re-adds the fragment it removed.
     */
    public static class ChangeAccountWebFragment extends WebViewFragment {
        @Override
        public void finish() {
            ((ChangeAccountPayActivity)getActivity()).goBackFragment();
        }
    }
    
    // 交互接口
    public void showOrderFragment() {
        // Same swap as a successful load, but with a plain commit, which is valid only while the
        // activity has not saved its state.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        removeFragments(transaction);
        OrderConfirmFragment orderFragment = new OrderConfirmFragment();
        transaction.add(orderFragment, "order").commit();
    }

    public void removePayAccount(int index) {
        // The index matches AccountChooseAdapter positions because the adapter shares this list.
        // If the removed account was the selected one and others remain, the first remaining
        // account becomes selected; for example, removing index 0 from [A, B, C] with A selected
        // leaves B selected. If the list is now empty, SDK_ERROR is reported.
        SwitchAccountOrderDetail.RelatedAccount removed  = PayData.switchAccountOrderDetail.payAccounts.remove(index);
        if (TextUtils.equals(removed.payAccountId, PayData.selectedAccount.payAccountId)
                && PayData.switchAccountOrderDetail.payAccounts.size() > 0) {
            PayData.selectedAccount = PayData.switchAccountOrderDetail.payAccounts.get(0);
        } else if(PayData.switchAccountOrderDetail.payAccounts.size() < 1) {
            PayController controller = (PayController) ControllerRouter.getController("pay");
            if (controller != null) {
                controller.deal(new BaseEvent(ErrorCode.CUSTOM_CODE.SDK_ERROR));
            }
        }
    }

    public void chooseAccount(Fragment fragment) {
        // With more than one account the list opens for a choice. With one or none, the detail's
        // general loginUrl opens, since account is null.
        if (PayData.switchAccountOrderDetail.payAccounts.size() > 1) {
            LogicUtil.showFragmentInActivity(new AccountListFragment(), ChangeAccountPayActivity.this);
        } else {
            openLoginPage(fragment, null);
        }
    }

    public void onAccountSelected(Fragment fragment, SwitchAccountOrderDetail.RelatedAccount account) {
        // A valid account becomes the selection and the confirm page is shown again. An invalid
        // one first opens its own login page.
        if (account.isValid()) {
            PayData.selectedAccount = account;
            LogicUtil.showFragmentInActivity(new OrderConfirmFragment(), ChangeAccountPayActivity.this);
        } else {
            openLoginPage(fragment, account);
        }
    }

    public void abortPay() {
        // Reports USER_ABORT through ExitUtil's failure callback; this method does not finish the
        // activity itself.
        ExitUtil.failCallback(ErrorCode.CUSTOM_CODE.USER_ABORT.getCode(), ErrorCode.CUSTOM_CODE.USER_ABORT.getMsg());
    }

    public void checkGateOrder(Fragment fragment) {
        // Only gate orders require a valid selected account before binding. Other orders confirm
        // directly even when the account is not valid.
        if (PayData.switchAccountOrderDetail.orderDto.isGateOrder && !PayData.selectedAccount.isValid()) {
            openLoginPage(fragment, PayData.selectedAccount);
        } else {
            confirmBindAccount(fragment);
        }
    }

    /**
     * Swaps the fragment for a login page in fl_content. The swap is on the back stack, so popping
     * restores the fragment. A null account uses the detail's general loginUrl instead of the
     * account's own.
     */
    public void openLoginPage(Fragment fragment, SwitchAccountOrderDetail.RelatedAccount account) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);

        String url = account == null ? PayData.switchAccountOrderDetail.loginUrl : account.loginUrl;
        ChangeAccountWebFragment webFragment = new ChangeAccountWebFragment();
        Bundle b = new Bundle();
        b.putString("WebView_postUrl", url);
        b.putBoolean("WebView_isNeedTitle", true);
        webFragment.setArguments(b);
        transaction.add(R.id.fl_content,webFragment).addToBackStack("").commit();
    }

    @Override
    public void back(View v) {
        // While a login page fills fl_content, back goes to that page's backKeyAction; otherwise
        // the default back handling runs.
        Fragment chooseIdentityFragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (chooseIdentityFragment != null && chooseIdentityFragment instanceof ChangeAccountWebFragment) {
            ((ChangeAccountWebFragment)chooseIdentityFragment).backKeyAction();
            return;
        }
        super.back(v);
    }

    public void goBackFragment() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Reloads without the dialog flag and, on success, replaces all fragments with a new confirm
     * page.
     */
    public void reloadOrderDetail() {
        loadOrderDetail(false);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // The container is built in code and given the fl_content id so openLoginPage and back can
        // find it; its background is fully transparent.
        FrameLayout flContent = new FrameLayout(this);
        flContent.setFitsSystemWindows(true);
        flContent.setId(R.id.fl_content);
        flContent.setBackgroundColor(0x00000000);
        setContentView(flContent);
        // Nothing is added to the container until the detail request succeeds.
        loadOrderDetail(true);
    }
}
