/*
 * Runs the pay-password entry screen: it inflates the short-password layout in page mode 1, wires
 * up a grid password view and a forgot-password link, and wraps the view in a dialog-like layout.
 * When the grid reports a complete password, the fragment logs a pay event with the chosen method
 * and discount kind, then passes the password to a ShortPwdChallengeHandler built for this
 * fragment. The forgot-password link routes to the resetPwd controller and restarts PayingActivity
 * if that flow succeeds. All tracking goes through one helper that leaves out null fields.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.PayConstants;
import com.netease.epay.sdk.pay.PayData;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.paypwd.ShortPwdChallengeHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付密码输入页
 */
public class PasswordPayFragment extends PayBaseFragment implements IFullScreenDialogFragment {
    /**
     * Created in onCreateView; clearInput and onConfigurationChanged both use it, so they rely on
     * the view having been created first.
     */
    private GridPasswordView gridPasswordView;
    /**
     * Receives the finished password; it is assigned only in onCreateView, after the grid listener
     * has been registered.
     */
    private PasswordEnteredListener callback;

    public static PasswordPayFragment newInstance() {
        return new PasswordPayFragment();
    }


    /**
     * Null method or discount values are left out of the map, so the enter and forgot-password
     * events are sent with an empty map under the pay/payInfo category.
     */
    private void trackPayEvent(String action, String payMethod, String preferential) {
        Map<String, String> paramMap = new HashMap<>();
        if (payMethod != null) {
            paramMap.put("payMethod", payMethod);
        }
        if (preferential != null) {
            paramMap.put("preferentialType", preferential);
        }
        DATrackUtil.trackEvent(action, "pay", "payInfo", paramMap);
    }

    /**
     * Empties the grid so the user can type the password again.
     */
    @Override
    public void clearInput() {
        gridPasswordView.clearPassword();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvForgetPwd) {
            trackPayEvent("findPasswordButtonClicked", null, null);
            // The reset flow is started with getResetPwdJson(false, 1); only a successful result
            // reopens the paying screen, and any other result does nothing here.
            ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result.isSuccess) {
                        PayingActivity.start(getActivity());
                    }
                }
            });

        }
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Lets the grid view adjust its own layout to the new orientation.
        gridPasswordView.screenOrientationChange();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View directView = inflater.inflate(R.layout.epaysdk_frag_payshorty, null);
        pageMode = 1;
        initView(directView);

        gridPasswordView = directView.findViewById(R.id.et_payshorty_pwd);
        gridPasswordView.setOnPasswordChangedListener(passwordChangedListener);
        // The keyboard opens automatically only in portrait.
        if (!UiUtil.isLandScape(getResources()))
            gridPasswordView.showKeyBoard();

        View forgetPwd = directView.findViewById(R.id.tvForgetPwd);
        forgetPwd.setOnClickListener(this);

        // The handler is given this fragment and is the only PasswordEnteredListener set here.
        callback = new ShortPwdChallengeHandler(this);
        return new MockDialogFragmentLayout(getActivity(), directView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the enter event each time the page resumes, not only the first time it is shown.
        trackPayEvent("enter", null, null);
    }

    /**
     * Kept in a field so that onCreateView can attach this same instance to the grid.
     */
    EpaySdkPasswordChangedListener passwordChangedListener = new EpaySdkPasswordChangedListener() {
        @Override
        public void onPwdChanged(boolean complete, String pwd) {
            // Partial input is ignored; only a complete password triggers tracking and submission.
            if (complete) {
                if (callback != null) {
                    String voucherType = null;
                    // The discount kind is chosen by priority: a selected red paper beats a
                    // voucher, and a voucher beats a promotion. For example, with both a red paper
                    // id and a voucher id set, hongbao is logged; with none set, the field is left
                    // out.
                    if (PayConstants.getSelectedRedPaperId() != null) {
                        voucherType = "hongbao";
                    } else if (PayConstants.getSelectedVoucherId() != null) {
                        voucherType = "voucher";
                    } else if (PayConstants.getSelectedPromotionId() != null) {
                        voucherType = "promotion";
                    }
                    // Any selected method that is not a Card is logged as balance.
                    trackPayEvent("pay", PayData.selectedPayMethod instanceof Card ? "card" : "balance", voucherType);
                    callback.onPasswordEntered(pwd);
                } else {
                    // Without a handler, the password is not passed on and only an error toast is
                    // shown.
                    ToastUtil.show(getActivity(), "出错了");
                }
            }

        }
    };

    /**
     * Called each time the grid reports a complete password, after the pay event has been tracked.
     */
    public interface PasswordEnteredListener {
        void onPasswordEntered(String password);
    }
}
