/*
 * Runs a payment in two steps. First createOrder goes to the framework server with the user
 * fields, the name of the login channel and the product; then, on an accepted order,
 * channelPayment is called on the channel access registered under that same name. The order id is
 * stored in GCGlobalOrder before the channel is called, and checkSingleOrder later sends it to
 * checkOrder. Server refusals and request failures reach the game through answerTo, while the
 * channel's own result is wrapped as SUCCESS with the gcOrderId or as PAY_FAILED with the
 * channel's data.
 */
package com.bradaza.gcframework.controller;

import android.app.Activity;

import com.bradaza.gcframework.callback.GCChannelPayCallback;
import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.ApiCodes;
import com.bradaza.gcframework.config.ConfigKeys;
import com.bradaza.gcframework.config.ConfigStrings;
import com.bradaza.gcframework.config.FlagValues;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalOrder;
import com.bradaza.gcframework.helper.GsonHelper;
import com.bradaza.gcframework.request.DataRequestManager;
import com.bradaza.gcframework.utils.UrlBuilder;
import com.google.gson.JsonObject;

/**
 * Pay: the framework server makes the order, the channel the player logged in with pays it, and
 * the game hears the channel's result. checkSingleOrder asks the server about the order made last.
 */
public class GCPayController extends GCBaseController {

    /**
     * productPrice is in hundredths of the currency unit; gameUserInfoJson is the paying role.
     */
    public void payment(final Activity activity, final String currencyType, final int productPrice, final String productName, final String productId, final String extra, String gameUserInfoJson, final GCInterfaceCallback interfaceCallback) {
        // makeUserParams supplies gcOpenId, gcToken, roleId and gameServerId. The paying role goes
        // as the given JSON string in gameUserInfo, without being parsed.
        JsonObject params = makeUserParams();
        params.addProperty("channelType", GCGlobalGame.getInstance().getChannelName());
        params.addProperty("currencyType", currencyType);
        // Example: a price of 6.48 in the currency is passed as 648.
        params.addProperty("productPrice", productPrice);
        params.addProperty("productName", productName);
        params.addProperty("productId", productId);
        params.addProperty("extra", extra);
        params.addProperty("gameUserInfo", gameUserInfoJson);
        DataRequestManager.getInstance().createOrder(params, new GCDataCallbackInterface() {
            @Override
            public void onSuccess(String dataJsonString) {
                JsonObject dataJson = GsonHelper.getGson().fromJson(dataJsonString, JsonObject.class);
                // A refused order goes to the game as it came.
                if (dataJson.get("errCode").getAsInt() != ApiCodes.SUCCESS) {
                    // Passing the raw reply to answerTo's onSuccess makes it a failure on the UI
                    // thread that carries the server's errCode, message and data.
                    answerTo(interfaceCallback).onSuccess(dataJsonString);
                    return;
                }
                final JsonObject order = dataJson.getAsJsonObject(FlagValues.KEY_DATA);
                // The id is stored before paying, so checkSingleOrder can ask about this order
                // even if the channel never answers.
                GCGlobalOrder.getInstance().setGcOrderId(order.get("gcOrderId").getAsString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The channel is looked up by the name the player logged in with, in the
                        // map that GCInitController built from channelList.
                        GCGlobalConfig.getInstance().getGCChannelBaseAccessList().get(GCGlobalGame.getInstance().getChannelName()).channelPayment(
                                activity, order.get("gcOrderId").getAsString(), order.get("callbackUrl").getAsString(), currencyType,
                                productPrice, productName, productId, extra, new GCChannelPayCallback() {
                                    @Override
                                    public void onSuccess(String orderId, String result) {
                                        // The success data holds only gcOrderId, taken from the
                                        // order id the channel reports.
                                        JsonObject data = new JsonObject();
                                        data.addProperty("gcOrderId", orderId);
                                        interfaceCallback.onSuccess(UrlBuilder.buildResultWithData(ApiCodes.SUCCESS, ConfigStrings.getInstance().getValue(ConfigKeys.MSG_PAY_SUCCESS), data));
                                    }

                                    @Override
                                    public void onFailed(String result) {
                                        // The channel's failure result must be JSON, because it is
                                        // parsed into the data of the PAY_FAILED answer. Both
                                        // channel answers go straight to the game, on whatever
                                        // thread the channel calls back on.
                                        interfaceCallback.onFailed(UrlBuilder.buildResultWithData(ApiCodes.PAY_FAILED, ConfigStrings.getInstance().getValue(ConfigKeys.MSG_PAY_FAILED), GsonHelper.getGson().fromJson(result, JsonObject.class)));
                                    }
                                });
                    }
                });
            }

            @Override
            public void onFailed(String errorString) {
                answerTo(interfaceCallback).onFailed(errorString);
            }
        });
    }

    /**
     * Whether the order made last has been paid (status in data); a failure before any order.
     */
    public void checkSingleOrder(GCInterfaceCallback interfaceCallback) {
        JsonObject params = makeUserParams();
        params.addProperty("gcOrderId", GCGlobalOrder.getInstance().getGcOrderId());
        // answerTo turns an errCode 0 reply into onSuccess with the order status in data; any
        // other errCode becomes onFailed.
        DataRequestManager.getInstance().checkOrder(params, answerTo(interfaceCallback));
    }
}
