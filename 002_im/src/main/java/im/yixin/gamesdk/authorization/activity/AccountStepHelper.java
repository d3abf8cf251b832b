/*
 * Helpers for the account-entry steps: checkUrsAccount asks the server about an email or mobile
 * account and hands the parsed CheckUrsAccountResult to a callback. addNextPresenter then reads
 * that result back from the step arguments to choose and push the next step. isNeteaseEmail tests
 * an address against a fixed suffix list, and applyCompactLayout narrows a view in portrait.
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
import im.yixin.gamesdk.network.ApiUrls;
import im.yixin.gamesdk.network.GameTaskManager;
import im.yixin.gamesdk.f.parser.ResultParsers;
import im.yixin.gamesdk.network.request.api.ApiRequest;

public class AccountStepHelper {

    public static final String[] EMAIL_SUFFIXES = new String[] {
            "@163.com",
            "@126.com",
            "@yeah.net"
    };

    public static void applyCompactLayout(View v) {
        if (v != null && ScreenUtil.isPortrait()) {
            // The view's layout params must be MarginLayoutParams, or this cast throws; the 30
            // margins are raw pixels.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.leftMargin = 30;
            lp.rightMargin = 30;
            v.setPadding(5, v.getTop(), 5, v.getBottom());
            v.setLayoutParams(lp);
        }
    }

    public static void addNextPresenter(StepController controller, StepPresenter presenter, Bundle args) {
        // The args Bundle must be non-null; if no result was stored under this key, no step is
        // added.
        CheckUrsAccountResult ret = (CheckUrsAccountResult) args.getSerializable(ExtraKeys.CHECK_MOBILE_RESULT_KEY);
        if (ret != null) {
            String curStep = presenter.getStep();
            // The tip step is skipped when it is already current, so that step falls through to
            // the password check and does not push itself again.
            if (ret.isYxAccount() && !TextUtils.equals(curStep, StepKeys.YIXIN_USER_TIP)) {
                controller.addPresenter(curStep, StepKeys.YIXIN_USER_TIP, true, args);
            } else if (ret.isHasSetUrsPwd()) {
                controller.addPresenter(curStep, StepKeys.VERIFY_CODE_PWD, true, args);
            } else {
                controller.addPresenter(curStep, StepKeys.VERIFY_CODE, true, args);
            }
        }
    }

    public static void checkUrsAccount(String account, YXGameCallbackListener<CheckUrsAccountResult> callback) {
        ApiRequest<CheckUrsAccountResult> builder = new ApiRequest<CheckUrsAccountResult>();
        String type = account.contains("@") ? OAuthSources.email.getType() : OAuthSources.mobile.getType();
        builder.setUrl(ApiUrls.ApiEndpoints.getUserAttributeUrl(account, type));
        builder.setParser(ResultParsers.checkUrsAccountParser());
        builder.setCallback(callback);
        // The request runs asynchronously, and the result arrives only through the callback.
        GameTaskManager.submitRequest(builder);
    }

    public static boolean isNeteaseEmail(String account) {
        // The length check is looser than any suffix (eight or more characters), so endsWith still
        // decides; empty or null input returns false.
        if (!TextUtils.isEmpty(account) && account.length() >= 7 && account.contains("@")) {
            for (String suffix : AccountStepHelper.EMAIL_SUFFIXES) {
                if (account.endsWith(suffix))
                    return true;
            }
        }
        return false;
    }
}
