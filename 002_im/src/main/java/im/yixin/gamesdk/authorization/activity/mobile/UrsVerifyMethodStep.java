/*
 * Step that holds two sub-steps, a VerifyCodeStep and an UrsPasswordLoginStep, in one
 * ViewAnimator, with two buttons to switch between them. It acts as the StepActivity2 host for
 * both. Their navigation calls (show, showNext, showPrevious, addPresenter) are ignored, and done
 * is forwarded to this step's own host, so completing either sub-step ends the flow. The sub-steps
 * are created in bindListeners, receive the same Bundle in onStepCreate, start with the
 * verify-code view shown, and are released along with this step.
 */
package im.yixin.gamesdk.authorization.activity.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import im.yixin.common.stepui.activity.StepActivity2;
import im.yixin.common.stepui.activity.StepPresenter;
import im.yixin.common.util.ArrayNeighbors;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.authorization.activity.AuthStepPresenter;
import im.yixin.gamesdk.authorization.activity.password.UrsPasswordLoginStep;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;

/**
 * 输入密码或验证码.
 */
public class UrsVerifyMethodStep extends AuthStepPresenter implements View.OnClickListener, StepActivity2 {

    @ViewId(R.id.login_by_verify_code)
    private View verifyCodeButton;
    @ViewId(R.id.login_by_pwd)
    private View pwdButton;

    @ViewId(R.id.login_method)
    private ViewAnimator methodSwitcher;

    /**
     * Created in bindListeners. onStepCreate and release call into both fields, so bindListeners
     * must have run first.
     */
    private VerifyCodeStep verifyCodePresenter;
    private UrsPasswordLoginStep pwdPresenter;

    public UrsVerifyMethodStep(Activity activity, StepActivity2 host, ViewGroup container) {
        super(activity, host, container);
    }

    private void switchMethod(View button) {
        // Index 0 is the verify-code view because addPresenters adds it first. Any other button
        // selects index 1, the password view.
        methodSwitcher.setDisplayedChild(button == verifyCodeButton ? 0 : 1);
        // The two buttons' selected state mirrors the displayed child, so exactly one of them is
        // highlighted.
        verifyCodeButton.setSelected(button == verifyCodeButton);
        pwdButton.setSelected(button == pwdButton);
    }

    private void addPresenters(StepPresenter... presenters) {
        // A null or empty array adds nothing.
        if (ArrayNeighbors.isNullOrEmpty(presenters)) {
            return;
        }

        for (final StepPresenter step : presenters) {
            // Only each step's view goes into the switcher; the steps' lifecycle calls are made
            // from onStepCreate and release.
            methodSwitcher.addView(step.getView());
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.urs_login_step_verify_code_pwd_layout;
    }

    @Override
    public void onStepCreate(Bundle args) {
        super.onStepCreate(args);
        // Both sub-steps receive the Bundle returned by getBundle, so they see the same account
        // data.
        verifyCodePresenter.onStepCreate(getBundle());
        pwdPresenter.onStepCreate(getBundle());
        switchMethod(verifyCodeButton);
    }

    @Override
    public void addPresenter(String presenterName, String outsidePresenterName, boolean inside, Bundle bundle) {

    }

    @Override
    public String getTitle() {
        // A null title, like the password sub-step's.
        return null;
    }

    @Override
    public String getStepName() {
        return "verify_code_pwd";
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        verifyCodeButton.setOnClickListener(this);
        pwdButton.setOnClickListener(this);

        // The anonymous subclasses only swap in the embedded layouts. Their container is
        // methodSwitcher, and this step is their host.
        verifyCodePresenter = new VerifyCodeStep(getActivity(), this, methodSwitcher) {
            @Override
            protected int getLayoutRes() {
                return R.layout.urs_login_verify_code_layout;
            }
        };

        pwdPresenter = new UrsPasswordLoginStep(getActivity(), this, methodSwitcher) {
            @Override
            protected int getLayoutRes() {
                return R.layout.urs_login_verify_pwd_layout;
            }
        };

        addPresenters(verifyCodePresenter, pwdPresenter);
    }

    @Override
    public void show(String step, Bundle args, boolean back) {

    }

    @Override
    public void showNext(String stepName, Bundle args) {

    }

    @Override
    public void showPrevious(String step, Bundle args) {

    }

    @Override
    public void done() {
        // Sends a sub-step's completion up to the real host.
        getHost().done();
    }

    @Override
    public void release() {
        super.release();
        // Both sub-steps are released after this step.
        verifyCodePresenter.release();
        pwdPresenter.release();
    }

    @Override
    public void onClick(View v) {
        // Both buttons record their own tracking event, then switch the displayed method.
        if (v == verifyCodeButton || v == pwdButton) {
            String statsEvent;
            if (v == verifyCodeButton) {
                HubbleTracker.getInstance().trackEvent2("verificationCodeLogin");
                statsEvent = "Game_SDK_LoginMobileVericodeClicks";
            } else {
                HubbleTracker.getInstance().trackEvent2("pwdLogin");
                statsEvent = "Game_SDK_LoginMobilePwdClicks";
            }
            StatsReporter.recordEvent(statsEvent);

            switchMethod(v);
        }
    }
}
