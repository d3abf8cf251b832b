/*
 * Reports a finished channel initialization back to the game. The JSON is first flagged with
 * isOfficial when the config says so. It is then wrapped by UrlBuilder.build with the success or
 * failure code and text. The result goes to onInitFinished while the splash is showing, or to
 * notifyInitResult with the stored activity otherwise. The global init status is set true
 * afterwards.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.GCActivity;
import com.bradaza.gcframework.config.ApiCodes;
import com.bradaza.gcframework.config.ConfigStrings;
import com.bradaza.gcframework.config.ConfigKeys;
import com.bradaza.gcframework.config.FlagValues;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.utils.UrlBuilder;

class ChannelInitRunnable implements Runnable {
    /**
     * Supplies the init status, shared JSON and callback captured by the enclosing controller.
     */
    final GCInitController$5 outer;

    ChannelInitRunnable(GCInitController$5 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (FlagValues.IS_OFFICIAL.equals(GCGlobalConfig.getInstance().getGCSdkConfigBean().getIsOfficial())) {
            // Added before the message is built, so success and failure messages both carry the
            // flag.
            this.outer.val$channelInitJson.addProperty("isOfficial", Integer.valueOf(1));
        }

        if (this.outer.val$channnelInitStatus) {
            if (GCActivity.GCSplashActivity.splashShowing) {
                // Success text is INIT_SUCCESS_TEXT alone, while failure joins INIT_TEXT and
                // FAILED_TEXT.
                GCActivity.GCSplashActivity.onInitFinished(this.outer.val$channnelInitStatus, UrlBuilder.build(ApiCodes.INIT_SUCCESS, ConfigStrings.getInstance().getValue(ConfigKeys.INIT_SUCCESS_TEXT), this.outer.val$channelInitJson), this.outer.val$interfaceCallback);
            } else {
                GCActivity.GCSplashActivity.notifyInitResult(GCGlobalConfig.getInstance().getActivityContext(), this.outer.val$channnelInitStatus, UrlBuilder.build(ApiCodes.INIT_SUCCESS, ConfigStrings.getInstance().getValue(ConfigKeys.INIT_SUCCESS_TEXT), this.outer.val$channelInitJson), this.outer.val$interfaceCallback);
            }
        } else if (GCActivity.GCSplashActivity.splashShowing) {
            GCActivity.GCSplashActivity.onInitFinished(this.outer.val$channnelInitStatus, UrlBuilder.build(ApiCodes.INIT_FAILED, ConfigStrings.getInstance().getValue(ConfigKeys.INIT_TEXT) + ConfigStrings.getInstance().getValue(ConfigKeys.FAILED_TEXT), this.outer.val$channelInitJson), this.outer.val$interfaceCallback);
        } else {
            GCActivity.GCSplashActivity.notifyInitResult(GCGlobalConfig.getInstance().getActivityContext(), this.outer.val$channnelInitStatus, UrlBuilder.build(ApiCodes.INIT_FAILED, ConfigStrings.getInstance().getValue(ConfigKeys.INIT_TEXT) + ConfigStrings.getInstance().getValue(ConfigKeys.FAILED_TEXT), this.outer.val$channelInitJson), this.outer.val$interfaceCallback);
        }

        // Set after delivery; if the splash finishes later, its onFinished checks this flag and
        // then delivers the stored result.
        GCGlobalConfig.getInstance().setIsInitStatus(true);
    }
}
