/*
 * Holds the string keys used to label floater data and the web addresses the floater opens. Every
 * address except starSquare is built by appending a path to SdkConfig.host.
 */
package im.yixin.gamesdk.floater;

import im.yixin.gamesdk.net.SdkConfig;

public class FloaterConstants {

    public interface FloaterKeys {

        String userInfo = "user_info";
        String vipInfo = "vip_info";
        String module_key = "float_index_activity";

        String moduleWebView = "module_web_view";
        String floatMessages = "float_messages";
    }

    public interface FloaterUrls {


        /**
         * Unlike its neighbours, starSquare is a bare key with no host prefix.
         */
        String starSquare = "star_square";
        String vipUrl = SdkConfig.host + "/c/myvip";


        String voucherUrl = SdkConfig.host + "/sdk/aos/webview/#module=my-voucher&from=sdkView";
        String payLogUrl = SdkConfig.host + "/sdk/aos/webview/#module=my-pay-log";
        String invitationCodeUrl = SdkConfig.host + "/sdk/aos/webview/#module=my-invitation-code&from=sdkView";
        String activityListUrl = SdkConfig.host + "/sdk/aos/webview/#module=activity-list?target=my";

        String giftListUrl = SdkConfig.host + "/sdk/aos/webview/#module=gift-list?type=gifts-my";
    }

}
