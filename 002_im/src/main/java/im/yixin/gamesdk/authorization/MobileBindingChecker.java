/*
 * Queries the exists-mobile endpoint, parsing the reply as a boolean and submitting the request to
 * the task manager, which reports the result to the caller's listener.
 */
package im.yixin.gamesdk.authorization;

import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.network.ApiUrls;
import im.yixin.gamesdk.network.GameTaskManager;
import im.yixin.gamesdk.f.parser.ResultParsers;
import im.yixin.gamesdk.f.request.ApiRequestTask;

public class MobileBindingChecker {

    public static void check(YXGameCallbackListener<Boolean> callback) {
        final ApiRequestTask.Builder builder = new ApiRequestTask.Builder<>();
        builder.setUrl(ApiUrls.ApiEndpoints.getExistsMobileUrl());
        builder.setParser(ResultParsers.booleanParser());
        builder.setCallback(callback);
        GameTaskManager.submitRequest(builder);
    }
}
