/*
 * Base for password-entry fragments: subclasses supply the layout and input clearing, and call
 * submitPassword with the entered value, which is forwarded to a PasswordCallback. onCreateView
 * inflates the layout and makes the title bar's close button abort the flow. It also picks the
 * callback implementation from the host VerifyPwdActivity's verifyMode, so subclasses must call it
 * before touching their views.
 */
package com.netease.epay.sdk.psw.verifypwd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ErrorCode;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.psw.VerifyPwdController;

public abstract class VerifyPwdFragment extends SdkFragment {
    /**
     * Set in onCreateView; it stays null when verifyMode is not 1, 2 or 3, and then submissions
     * are dropped.
     */
    private PasswordCallback listener;

    public interface PasswordCallback {
        void onPasswordSubmit(String md5);
    }

    protected void submitPassword(String str) {
        if (this.listener != null) {
            this.listener.onPasswordSubmit(str);
        }
    }

    public abstract void clearInput();

    abstract int getLayoutId();

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(getLayoutId(), null);
        ((FragmentTitleBar) inflate.findViewById(R.id.ftb)).setCloseListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only the short-password screen records a tracking event on close.
                if (VerifyPwdFragment.this instanceof ShortPwdFragment) {
                    DATrackUtil.trackEvent("closeButtonClicked", "validateShortPassword", "validateShortPassword", null);
                }
                // Dismisses before the controller is told; the allowing-state-loss variant lets
                // this run even after state has been saved.
                VerifyPwdFragment.this.dismissAllowingStateLoss();
                VerifyPwdController controller = (VerifyPwdController) ControllerRouter.getController("verifyPwd");
                // Without a registered verifyPwd controller, closing only dismisses; otherwise it
                // reports USER_ABORT along with the host activity.
                if (controller != null) {
                    controller.handleEvent(new VerifyPwdEvent(ErrorCode.CUSTOM_CODE.USER_ABORT, (VerifyPwdActivity) VerifyPwdFragment.this.getActivity()));
                }
            }
        });
        // Pick the validator matching the activity's verify mode
        int i = ((VerifyPwdActivity) getActivity()).verifyMode;
        if (i == 2) {
            this.listener = new AlternatePwdValidator(this);
        } else if (i == 1) {
            this.listener = new PwdValidator(this);
        } else if (i == 3) {
            this.listener = new SecurityValidator(this);
        }
        return inflate;
    }
}
