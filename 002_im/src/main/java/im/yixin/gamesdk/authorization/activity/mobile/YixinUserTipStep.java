/*
 * Shows a reminder step that tells the user their mobile number, with the number highlighted, and
 * offers two ways on. Continuing with mobile logs the choice to both trackers and adds a
 * verification-code step to the same controller. Choosing Yixin logs the choice, starts the OAuth
 * login and closes the activity. setBundle fills the tip text from the bundle, and onInit sets
 * this step as the listener for both buttons.
 */
package im.yixin.gamesdk.authorization.activity.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.common.stepui.activity.StepController;
import im.yixin.common.util.ClipboardUtils;
import im.yixin.common.widget.BindView;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.authorization.LoginLauncher;
import im.yixin.gamesdk.authorization.activity.AuthHelper;
import im.yixin.gamesdk.authorization.activity.ExtraKeys;
import im.yixin.gamesdk.authorization.activity.ProgressStepPresenter;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;

public class YixinUserTipStep extends ProgressStepPresenter implements View.OnClickListener {

    @BindView(viewId = R2.id.yx_user_tip)
    private TextView tipView;

    @BindView(viewId = R2.id.go_to_urs)
    private View goToUrsButton;

    @BindView(viewId = R2.id.go_to_yx)
    private View goToYixinButton;

    public YixinUserTipStep(Activity activity, StepController controller, ViewGroup inflate) {
        super(activity, controller, inflate);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.yixin_user_tip_layout;
    }

    @Override
    public void setBundle(Bundle args) {
        super.setBundle(args);
        // The same mobile value goes into the localized template and is passed as the text to
        // span, so the colored span is aimed at the number inside the tip.
        String mobile = args.getString(ExtraKeys.MOBILE_KEY);
        String tip = getActivity().getString(R.string.old_yx_user_tip_content, mobile);
        SpannableString finalTip = ClipboardUtils.createClickableSpan(tip, mobile,
                getActivity().getResources().getColor(R.color.yx_color), null);
        tipView.setText(finalTip);
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.warm_reminder);
    }

    @Override
    public String getStep() {
        return "yixin_user_tip";
    }

    @Override
    protected void onInit() {
        super.onInit();
        goToUrsButton.setOnClickListener(this);
        goToYixinButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so they are told apart by reference. A click on any
        // other view does nothing.
        if (v == goToUrsButton) {
            //埋点统计登录事件
            HubbleTracker.getInstance().trackEvent("stillMobile");
            StatsReporter.recordEvent("Game_SDK_LoginStillMobileClicks");
            // Passes this step's bundle on to the verification-code step.
            AuthHelper.addVerifyCodePresenter(getController(), this, getBundle());
        } else if (v == goToYixinButton) {
            //埋点统计登录事件
            HubbleTracker.getInstance().trackEvent("useYixin");
            StatsReporter.recordEvent("Game_SDK_LoginUseYixinClicks");
            LoginLauncher.launchOAuth(getActivity());
            // Finishing right after the launch closes this activity, so the user does not come
            // back to the mobile flow.
            getActivity().finish();
        }
    }

}
