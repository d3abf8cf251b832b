/*
 * Chooses and shows the next payment page in PayingActivity from the shared PayData and BaseData
 * state. showPayPage branches on the type of PayData.selectedPayMethod. No method opens the method
 * chooser. The wallet balance and bank cards go through password-free, short-password or
 * verification pages, and online banking gets its own page. The password-free route first fetches
 * the wallet public key and then shows PwdFreePayFragment, falling back to the short-password page
 * if that request fails.
 */
package com.netease.epay.sdk.pay.paypwd;

import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.GetPublicKey;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayData;
import com.netease.epay.sdk.pay.cardlimit.CardLimitUtil;
import com.netease.epay.sdk.pay.cardlimit.NoPayMethod;
import com.netease.epay.sdk.pay.model.BalanceInfo;
import com.netease.epay.sdk.pay.model.HomeData;
import com.netease.epay.sdk.pay.ui.BasePayFragment;
import com.netease.epay.sdk.pay.ui.ChoosePayMethodFragment;
import com.netease.epay.sdk.pay.ui.EbankPayFragment;
import com.netease.epay.sdk.pay.ui.PasswordPayFragment;
import com.netease.epay.sdk.pay.ui.PayPwdFragment;
import com.netease.epay.sdk.pay.ui.PayVerifyFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.PwdFreePayFragment;

import org.json.JSONObject;

/**
 * 此类用于提供决策性方法，即协助用户决策，接下来应该弹出什么页面。
 */
public class PayingPageLauncher implements PayingActivity.PageLauncher {

    /**
     * This is the host for every fragment shown, including from network callbacks, which use this
     * field rather than the activity they are passed.
     */
    private PayingActivity activity;

    public PayingPageLauncher(PayingActivity activity) {
        this.activity = activity;
    }

    /**
     * Password-free needs all three flags at once: supported, allowed, and not disabled.
     */
    private boolean canSkipPwd() {
        return !PayData.pwdFreeDisabled && PayData.pwdFreeAllowed && PayData.pwdFreeSupported;
    }

    private void requestPublicKeyAndShow() {
        JSONObject param = new JsonBuilder().build();
        HttpClient.startRequest("get_ewallet_public_key.htm", param, false, activity, new NetCallback() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                onPublicKeyReceived(activity, (GetPublicKey) o);
            }

            // Any failure is consumed here and the short-password page is shown instead, so the
            // password-free page never opens without a key.
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                LogicUtil.showFragmentInActivity(PasswordPayFragment.newInstance(), PayingPageLauncher.this.activity);
                return true;
            }

            public void onPublicKeyReceived(FragmentActivity activity, GetPublicKey getPublicKey) {
                // The second argument is true when password-free is not yet opened.
                LogicUtil.showFragmentInActivity(PwdFreePayFragment.newInstance(getPublicKey.publicKey, !PayData.pwdFreeOpened), PayingPageLauncher.this.activity);
            }
        });
    }

    @Override
    public void showPayPage() {
        // A null selection is replaced by NoPayMethod, so it leads to the chooser below.
        if(PayData.selectedPayMethod == null){
            PayData.selectedPayMethod = NoPayMethod.newInstance();
        }
        BasePayFragment page = null;
        if (PayData.selectedPayMethod instanceof NoPayMethod) {
            ChoosePayMethodFragment.show(activity);
            return;
        }
        //钱包支付
        else if (PayData.selectedPayMethod instanceof BalanceInfo) {
            // Password-free is checked before the short password, so it wins when both apply.
            if (canSkipPwd()) {
                requestPublicKeyAndShow();
                return;
            }
            if (BaseData.hasShortPwd) {
                page = PasswordPayFragment.newInstance();
            } else {
                // Without a short password, an account in the NATURAL state gets the full
                // pay-password page, and any other state gets the verification page.
                if ("NATURAL".equals(BaseData.accountState)) {
                    page = PayPwdFragment.newInstance();
                } else {
                    page = PayVerifyFragment.newInstance();
                }
            }
        }
        //网银支付
        else if (PayData.selectedPayMethod instanceof HomeData.EbankInfo.Ebank) {
            page = EbankPayFragment.newInstance();
        }
        //银行卡支付
        else if (PayData.selectedPayMethod instanceof Card) {
            // Type 1 goes straight to verification, ahead of password-free. Type 2 continues to
            // the checks below. Type 0 cannot occur here because instanceof already excludes a
            // null card.
            int type = CardLimitUtil.getSendLimitType((Card) PayData.selectedPayMethod);
            if (type == 1) {
                LogicUtil.showFragmentInActivity(PayVerifyFragment.newInstance(), activity);
                return;
            }
            if (canSkipPwd()) {
                requestPublicKeyAndShow();
                return;
            }
            if (BaseData.hasShortPwd) {
                page = PasswordPayFragment.newInstance();
            } else {
                page = PayVerifyFragment.newInstance();
            }
        } else {
            // Any other method type shows nothing.
            return;
        }
        LogicUtil.showFragmentInActivity(page, activity);
    }

}
