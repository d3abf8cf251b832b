/*
 * Shows a reminder page built from the old-user tip string, with the entered mobile number
 * highlighted, and offers two ways on. One goes on to the verification-code step with this step's
 * bundle; the other launches authorized (OAuth) login and closes the activity. onStepData fills
 * the text, and bindListeners wires both choices to onClick.
 */
package im.yixin.gamesdk.authorization.activity.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.common.stepui.activity.StepActivity2;
import im.yixin.common.util.ClipboardUtils;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.authorization.LoginLauncher;
import im.yixin.gamesdk.authorization.activity.AuthHelper;
import im.yixin.gamesdk.authorization.activity.AuthStepPresenter;
import im.yixin.gamesdk.authorization.activity.LoginExtras;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;

/**
 * 老用户兼容提示页
 *
 */
public class YxUserTipStep extends AuthStepPresenter implements View.OnClickListener {
    /**
     * 老用户兼容提示
     */
    @ViewId(id = R.id.yx_user_tip)
    private TextView yxUserTipView;
    /**
     * 继续使用手机号登录
     */
    @ViewId(id = R.id.go_to_urs)
    private View goToUrsView;
    /**
     * 改用授权登录
     */
    @ViewId(id = R.id.go_to_yx)
    private View goToYxView;

    public YxUserTipStep(Activity activity, StepActivity2 stepActivity, ViewGroup parent) {
        super(activity, stepActivity, parent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.yixin_user_tip_layout;
    }

    @Override
    public void onStepData(Bundle data) {
        super.onStepData(data);
        // The number comes from the incoming bundle and is also the substring that
        // createClickableSpan colours inside the formatted tip, with no click listener passed.
        String text = data.getString(LoginExtras.KEY_MOBILE);
        SpannableString spannableString = ClipboardUtils.createClickableSpan(getActivity().getString(R.string.old_yx_user_tip_content, text),
                text, getActivity().getResources().getColor(R.color.yx_color), null);
        yxUserTipView.setText(spannableString);
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.warm_reminder);
    }

    @Override
    public String getStepName() {
        return "yixin_user_tip";
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        goToUrsView.setOnClickListener(this);
        goToYxView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == goToUrsView) {
            HubbleTracker.getInstance().trackEvent2("stillMobile");
            StatsReporter.recordEvent("Game_SDK_LoginStillMobileClicks");
            // Passing this step's bundle hands the same mobile data on to the verification-code
            // step.
            AuthHelper.addVerifyCodePresenter(getStepActivity(), this, getBundle());
        } else if (v == goToYxView) {
            HubbleTracker.getInstance().trackEvent2("useYixin");
            StatsReporter.recordEvent("Game_SDK_LoginUseYixinClicks");
            LoginLauncher.launchOAuth(getActivity());
            // Finishing the activity keeps the user from returning to this page after the OAuth
            // login has been launched.
            getActivity().finish();
        }
    }
}
