/*
 * A single login step that switches between verification-code login and password login, each shown
 * as a child of a ViewAnimator. It acts as the StepController for its two nested presenters. Their
 * navigation requests are dropped, and only done is forwarded to the outer controller, so
 * finishing either child finishes the whole flow. The incoming bundle and onShow are passed on to
 * both children, and every new bundle resets the selection to the code method.
 */
package im.yixin.gamesdk.authorization.activity.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import im.yixin.common.stepui.activity.StepController;
import im.yixin.common.stepui.activity.StepPresenter;
import im.yixin.common.util.ArrayNeighbors;
import im.yixin.common.widget.BindView;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.authorization.activity.ProgressStepPresenter;
import im.yixin.gamesdk.authorization.activity.pwd.VerifyPwdPresenter;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;

/**
 * 登录方式选择器。
 */
public class LoginMethodPresenter extends ProgressStepPresenter implements View.OnClickListener, StepController {
    @BindView(viewId = R2.id.login_by_verify_code)
    private View codeLoginButton;
    @BindView(viewId = R2.id.login_by_pwd)
    private View pwdLoginButton;
    @BindView(viewId = R2.id.login_method)
    private ViewAnimator methodSwitcher;

    /**
     * Both are created in onInit; setBundle and onShow dereference them, so those calls need
     * onInit to have run first.
     */
    private VerifyCodeStep verifyCodePresenter;
    private VerifyPwdPresenter verifyPwdPresenter;

    public LoginMethodPresenter(Activity activity, StepController controller, ViewGroup pluginRoot) {
        super(activity, controller, pluginRoot);
    }

    @Override
    public String getStep() {
        return "verify_code_pwd";
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.urs_login_step_verify_code_pwd_layout;
    }

    @Override
    protected void onInit() {
        super.onInit();

        codeLoginButton.setOnClickListener(this);
        pwdLoginButton.setOnClickListener(this);

        // The children use this presenter as their controller and the switcher as their root, so
        // their done calls arrive at done below.
        verifyCodePresenter = new VerifyCodeStep(getActivity(), this, methodSwitcher) {
            @Override
            protected int getLayoutId() {
                return R.layout.urs_login_verify_code_layout;
            }
        };

        verifyPwdPresenter = new VerifyPwdPresenter(getActivity(), this, methodSwitcher) {
            @Override
            protected int getLayoutId() {
                return R.layout.urs_login_verify_pwd_layout;
            }
        };

        // The code view is added first, which makes child index 0 the code method and index 1 the
        // password method, as selectMethod assumes.
        addPresenters(verifyCodePresenter, verifyPwdPresenter);
    }

    @Override
    public void setBundle(Bundle bundle) {
        super.setBundle(bundle);
        // Both children receive getBundle() after the base has handled the bundle, so the two see
        // the same data.
        verifyCodePresenter.setBundle(getBundle());
        verifyPwdPresenter.setBundle(getBundle());
        // Each new bundle returns the switcher to the verification-code method.
        selectMethod(codeLoginButton);
    }

    @Override
    public void onShow() {
        super.onShow();
        verifyCodePresenter.onShow();
        verifyPwdPresenter.onShow();
    }

    @Override
    public void onClick(View view) {
        if (view == codeLoginButton || view == pwdLoginButton) {
            if (view == codeLoginButton) {
                HubbleTracker.getInstance().trackEvent("verificationCodeLogin");
                StatsReporter.recordEvent("Game_SDK_LoginMobileVericodeClicks");
            } else {
                HubbleTracker.getInstance().trackEvent("pwdLogin");
                StatsReporter.recordEvent("Game_SDK_LoginMobilePwdClicks");
            }
            // Tracking differs by button, but both buttons end in the same selection call.
            selectMethod(view);
        }
    }

    /**
     * Navigation requests from the nested presenters are ignored; the two children only occupy
     * their fixed slots in the switcher.
     */
    @Override
    public void addPresenter(String key, String path, boolean showImmediately, Bundle bundle) {
        // ignore.
    }

    @Override
    public void show(String key, Bundle bundle, boolean showImmediately) {
        // ignore.
    }

    @Override
    public void showNext(String key, Bundle bundle) {
        // ignore.
    }

    @Override
    public void showPrevious(String key, Bundle bundle) {
        // ignore.
    }

    @Override
    public void done() {
        // A completed login in either child ends the outer flow through the outer controller.
        getController().done();
    }

    /*****************************************************
     *                      PRIVATE
     *****************************************************/

    private void selectMethod(View view) {
        // Any view other than codeLoginButton selects index 1, the password child.
        methodSwitcher.setDisplayedChild(view == codeLoginButton ? 0 : 1);

        // Exactly one of the two buttons is marked selected, so it can be styled as the active
        // method.
        codeLoginButton.setSelected(view == codeLoginButton);
        pwdLoginButton.setSelected(view == pwdLoginButton);
    }

    private void addPresenters(StepPresenter... presenters) {
        if (ArrayNeighbors.isNullOrEmpty(presenters)) {
            return;
        }

        for (StepPresenter presenter : presenters) {
            // Views are appended in argument order, which determines each child's index in the
            // switcher.
            methodSwitcher.addView(presenter.getView());
        }
    }
}
