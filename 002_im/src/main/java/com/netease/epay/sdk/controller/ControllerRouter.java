package com.netease.epay.sdk.controller;

import android.content.Context;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.util.ErrorCode;
import com.netease.epay.sdk.base.util.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts a controller by name and keeps it, so the flow's pages can reach it through getController.
 * Each name stands for a controller class; a flow whose class is not in the build answers an SDK
 * error.
 */
public class ControllerRouter {
    private static final Map<String, String> CLASSES = new HashMap<>();
    private static final Map<String, BaseController> controllers = new HashMap<>();
    private static final StringBuilder steps = new StringBuilder();

    static {
        CLASSES.put("pay", "com.netease.epay.sdk.pay.PayController");
        CLASSES.put("card", "com.netease.epay.sdk.card.AddOrVerifyCardController");
        CLASSES.put("h5onlinebank", "com.netease.epay.sdk.pay.H5OnLineBankController");
    }

    public static void route(String name, Context context, JSONObject params, ControllerCallback callback) {
        BaseController controller;
        try {
            Class<?> cls = Class.forName(CLASSES.get(name));
            controller = (BaseController) cls.getConstructor(JSONObject.class, ControllerCallback.class)
                    .newInstance(params == null ? new JSONObject() : params, callback);
        } catch (Exception e) {
            LogUtil.e("no controller " + name, e);
            ErrorCode.CUSTOM_CODE error = ErrorCode.CUSTOM_CODE.SDK_ERROR;
            if (callback != null) {
                callback.sendResult(new ControllerResult(error.getCode(), error.getMsg(), null, null));
            } else {
                ExitUtil.failCallback(error.getCode(), error.getMsg());
            }
            return;
        }
        controllers.put(name, controller);
        steps.append(steps.length() == 0 ? "" : "-").append(name);
        controller.start(context);
    }

    public static BaseController getController(String name) {
        return controllers.get(name);
    }

    public static void clearAllControllers() {
        controllers.clear();
        steps.setLength(0);
    }

    /** The names routed in this session, in order, e.g. "pay-card". */
    public static String getSteps() {
        return steps.toString();
    }
}
