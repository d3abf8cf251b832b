/*
 * Helpers for the URS login screens: a portrait layout tweak, choosing the next verification step,
 * looking up an account's attributes, and checking email suffixes. The result that checkUrsAccount
 * fetches is the one addVerifyCodePresenter later reads from the step bundle under
 * CHECK_MOBILE_RESULT_KEY.
 */
package im.yixin.gamesdk.authorization.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.common.stepui.activity.StepController;
import im.yixin.common.stepui.activity.StepPresenter;
import im.yixin.common.util.ScreenUtil;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.authorization.model.CheckUrsAccountResult;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.gamesdk.net.TaskRunner;
import im.yixin.gamesdk.parser.ResultParsers;
import im.yixin.gamesdk.request.HttpRequest2;

public class AuthHelper {

    public static final String[] emailSuffixes = new String[]{"@163.com", "@126.com", "@yeah.net"};

    public static void adjustViewLayout(View view) {
        if (view == null) {
            return;
        }
        // Landscape leaves the view untouched. In portrait the view's layout params must be
        // MarginLayoutParams, or the cast throws.
        if (ScreenUtil.isPortrait()) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.leftMargin = 30;
            lp.rightMargin = 30;
            view.setPadding(5, view.getTop(), 5, view.getBottom());
            view.setLayoutParams(lp);
        }
    }

    /**
     * Adds nothing if the bundle carries no check result. A Yixin account goes to the tip step
     * first; from the tip step, and for other users, those who have already set a URS password get
     * the "verify_code_pwd" step instead of "verify_code".
     */
    public static void addVerifyCodePresenter(StepController activity, StepPresenter presenter, Bundle params) {
        // params must be non-null. When the key is missing this yields null and no step is added.
        CheckUrsAccountResult result = (CheckUrsAccountResult) params.getSerializable(ExtraKeys.CHECK_MOBILE_RESULT_KEY);
        if (result == null) {
            return;
        }
        String step = presenter.getStep();
        // The step check prevents a loop: when the tip step itself calls this for a Yixin account,
        // control falls through to the verify-code choice instead of adding the tip again.
        if (result.isYxAccount() && !TextUtils.equals(step, StepKeys.YIXIN_USER_TIP)) {
            activity.addPresenter(step, StepKeys.YIXIN_USER_TIP, true, params);
            return;
        }
        activity.addPresenter(step, result.isHasSetUrsPwd() ? "verify_code_pwd" : "verify_code", true, params);
    }

    public static void checkUrsAccount(String account, YXGameCallbackListener<CheckUrsAccountResult> callback) {
        String platform = account.contains("@") ? OAuthSources.URS_EMAIL.getType() : OAuthSources.URS_MOBILE.getType();
        HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder<>();
        builder.setUrl(SdkConfig.Urls.userAttributeUrl(account, platform));
        builder.setParser(ResultParsers.checkUrsAccountParser());
        builder.setListener(callback);
        TaskRunner.submitBuilder(builder);
    }

    public static boolean isSupportedEmail(String email) {
        if (!TextUtils.isEmpty(email) && email.length() >= 7) {
            if (!email.contains("@")) {
                return false;
            }

            for (String s : emailSuffixes) {
                if (email.endsWith(s)) {
                    return true;
                }

            }
            return false;
        }
        return false;
    }
}
