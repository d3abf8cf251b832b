/*
 * Checks the global SDK config before reporting an init result the same way ChannelInitRunnable
 * does. If the config is empty and the access model requires it, a dialog is shown and the run
 * stops, without calling the callback or setting the init status. Otherwise an empty config is
 * replaced by a default bean, and delivery goes through the splash or directly. Success text here
 * joins INIT_TEXT and SUCCESS_TEXT.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.GCActivity;
import com.bradaza.gcframework.bean.GCSdkConfigBean;
import com.bradaza.gcframework.config.ApiCodes;
import com.bradaza.gcframework.config.ConfigStrings;
import com.bradaza.gcframework.config.ConfigKeys;
import com.bradaza.gcframework.config.FlagValues;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.LoginHelper;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.ConfigValidator;
import com.bradaza.gcframework.utils.UrlBuilder;

class InitStatusRunnable implements Runnable {
    /**
     * Supplies the init status, shared JSON and callback captured by the enclosing config
     * callback.
     */
    final InitConfigCallback outer;

    InitStatusRunnable(InitConfigCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // 配置为空：按接入模式提示错误，或使用默认配置
        if (ConfigValidator.isEmpty(GCGlobalConfig.getInstance().getGCSdkConfigBean())) {
            // Logs the config-empty code as a number before branching.
            GCLogUtil.log(Integer.valueOf(ApiCodes.CONFIG_EMPTY));
            if (!FlagValues.CONFIG_REQUIRED_ACCESS_MODEL.equals(GCGlobalConfig.getInstance().getAccessModel())) {
                // A fresh default bean means the getters below and in GCActivity, such as
                // getIsOfficial and getEnableLogin, run against a real object.
                GCGlobalConfig.getInstance().setGCSdkConfigBean(new GCSdkConfigBean());
            } else {
                LoginHelper.showDialog(ConfigStrings.getInstance().getValue(ConfigKeys.DIALOG_TITLE), ConfigStrings.getInstance().getValue(ConfigKeys.CONFIG_EMPTY_MESSAGE), Boolean.valueOf(true));
                // The return skips the result callback and the status update, so init is never
                // reported as done.
                return;
            }
        }

        if (FlagValues.IS_OFFICIAL.equals(GCGlobalConfig.getInstance().getGCSdkConfigBean().getIsOfficial())) {
            this.outer.val$channelInitJson.addProperty("isOfficial", Integer.valueOf(1));
        }

        // Config checks are done; from here success or failure only changes the code and text
        // passed to UrlBuilder.build.
        if (this.outer.val$channnelInitStatus) {
            if (GCActivity.GCSplashActivity.splashShowing) {
                GCActivity.GCSplashActivity.onInitFinished(this.outer.val$channnelInitStatus, UrlBuilder.build(ApiCodes.INIT_SUCCESS, ConfigStrings.getInstance().getValue(ConfigKeys.INIT_TEXT) + ConfigStrings.getInstance().getValue(ConfigKeys.SUCCESS_TEXT), this.outer.val$channelInitJson), this.outer.val$interfaceCallback);
            } else {
                GCActivity.GCSplashActivity.notifyInitResult(GCGlobalConfig.getInstance().getActivityContext(), this.outer.val$channnelInitStatus, UrlBuilder.build(ApiCodes.INIT_SUCCESS, ConfigStrings.getInstance().getValue(ConfigKeys.INIT_TEXT) + ConfigStrings.getInstance().getValue(ConfigKeys.SUCCESS_TEXT), this.outer.val$channelInitJson), this.outer.val$interfaceCallback);
            }
        } else if (GCActivity.GCSplashActivity.splashShowing) {
            GCActivity.GCSplashActivity.onInitFinished(this.outer.val$channnelInitStatus, UrlBuilder.build(ApiCodes.INIT_FAILED, ConfigStrings.getInstance().getValue(ConfigKeys.INIT_TEXT) + ConfigStrings.getInstance().getValue(ConfigKeys.FAILED_TEXT), this.outer.val$channelInitJson), this.outer.val$interfaceCallback);
        } else {
            GCActivity.GCSplashActivity.notifyInitResult(GCGlobalConfig.getInstance().getActivityContext(), this.outer.val$channnelInitStatus, UrlBuilder.build(ApiCodes.INIT_FAILED, ConfigStrings.getInstance().getValue(ConfigKeys.INIT_TEXT) + ConfigStrings.getInstance().getValue(ConfigKeys.FAILED_TEXT), this.outer.val$channelInitJson), this.outer.val$interfaceCallback);
        }

        // Reached on every path except the empty-config return above.
        GCGlobalConfig.getInstance().setIsInitStatus(true);
    }
}
