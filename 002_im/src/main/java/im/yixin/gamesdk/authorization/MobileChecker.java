/*
 * Asks the server whether the current account has a mobile number and delivers the parsed boolean,
 * with the request's result code, to the listener through an asynchronous TaskRunner task.
 */
package im.yixin.gamesdk.authorization;

import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.gamesdk.net.TaskRunner;
import im.yixin.gamesdk.parser.ResultParsers;
import im.yixin.gamesdk.request.HttpRequest2;

public class MobileChecker {

    public static void checkMobileBound(YXGameCallbackListener<Boolean> listener) {
        HttpRequest2.HttpRequestBuilder<Boolean> builder = new HttpRequest2.HttpRequestBuilder<Boolean>();
        builder.setUrl(SdkConfig.Urls.existsMobileUrl());
        builder.setParser(ResultParsers.booleanParser());
        builder.setListener(listener);
        TaskRunner.submitBuilder(builder);
    }
}
